/*
 * Draws the new chat screen's top row, switching its content on Compose state owned by the caller.
 * The back button always comes first. If searching is true or mode is ADD_CONTACT, a single-line
 * search field follows, plus a clear button while the query is non-empty. Otherwise a title and
 * subtitle column follows, plus a button that sets searching to true in every mode except
 * GROUP_NAME. Typing and clearing go through NewChatSearchActions, which only write query or
 * searching, so each change recomposes the bar and any screen that reads the same states.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Top bar of the new chat screen: back button, then either the search field or the title with a search button.
class NewChatTopBar(
    private val back: () -> Unit,
    private val searching: MutableState<Boolean>,
    private val mode: MutableState<NewChatMode>,
    private val query: MutableState<String>,
    private val title: String,
    private val subtitle: String
) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = back,
            ) { ContactScreenLabels.BackIcon() }
            // ADD_CONTACT forces the field open whatever searching holds, so in that mode the
            // title column and the search button never appear.
            if (searching.value || mode.value == NewChatMode.ADD_CONTACT) {
                // weight(1f) gives the field all the width left after the back button and the
                // optional clear button, and the transparent colors hide the default underline and
                // fill.
                TextField(
                    value = query.value,
                    onValueChange = remember {
                        {
                            NewChatSearchActions.onQueryChange(query, it)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    placeholder = {
                        Text(
                            if (mode.value == NewChatMode.ADD_CONTACT) "Имя или номер телефона" else "Поиск имени или номера…",
                        )
                    },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                    ),
                )
                // Clearing writes an empty string, which fails this test on the next recomposition
                // and so removes the clear button itself.
                if (query.value.length > 0) {
                    IconButton(
                        onClick = remember {
                            {
                                NewChatSearchActions.onClear(query)
                            }
                        },
                    ) { ContactScreenLabels.ClearIcon() }
                }
            } else {
                // Taking the remaining width pushes the search button to the end of the row.
                Column(
                    modifier = Modifier.weight(1f).padding(start = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                }
                // No search button is shown in GROUP_NAME mode, so the field can appear there only
                // if searching is already true.
                if (mode.value != NewChatMode.GROUP_NAME) {
                    IconButton(
                        onClick = remember { { searching.value = true } },
                    ) { ContactScreenLabels.SearchIcon() }
                }
            }
        }
    }
}

/** The top bar's search field: typing, clearing, closing the search (QueryChangeHandler 1, MutableStateAction 16, 17). */
object NewChatSearchActions {
    /**
     * Each action is a single MutableState write, and run returns the assignment's Unit typed as
     * Any.
     */
    @JvmStatic fun onQueryChange(query: MutableState<String>, text: String): Any = run { query.value = text }
    @JvmStatic fun onClear(query: MutableState<String>): Any = run { query.value = "" }
    @JvmStatic fun onClose(searching: MutableState<Boolean>): Any = run { searching.value = false }
}

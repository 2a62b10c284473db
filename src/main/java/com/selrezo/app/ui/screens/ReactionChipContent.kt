/*
 * Renders one reaction chip: the emoji, followed by the number of users who reacted when there is
 * more than one. A click anywhere on the chip passes the emoji to onReact through the companion's
 * onReactionChipSelected.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row + emoji + count → click → selected(it)
internal class ReactionChipContent(private val onReact: (String) -> Unit, private val e: String, private val users: List<String>) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .clickable { onReactionChipSelected(onReact, e) }
                .padding(horizontal = 7.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(e, fontSize = 14.sp)
            // A single reaction shows the emoji alone. With three users the text reads " 3", and
            // the leading space separates the count from the emoji.
            if (users.size > 1) Text(
                " ${users.size}",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    companion object {
        fun onReactionChipSelected(onReact: (String) -> Unit, e: String) {
            onReact(e)
        }
    }
}

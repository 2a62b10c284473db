/*
 * Shows a chat's member count as a grey caption, such as "5 участников". The noun comes from
 * plural, which is given the same count and three Russian word forms.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.model.Chat

internal class MembersCountLabel(
    private val chat: Chat,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The text is the number, then a space, then the word that plural returns for that size.
        // With no members, the caption starts with "0 ".
        Text(
            "${chat.members.size} " + plural(chat.members.size, "участник", "участника", "участников"),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
            modifier = Modifier.padding(start = 22.dp, end = 22.dp, top = 18.dp, bottom = 6.dp),
        )
    }
}

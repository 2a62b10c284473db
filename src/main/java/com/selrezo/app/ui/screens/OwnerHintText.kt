/*
 * Shows the who text as a caption. When the current user's entry in chat.memberRoles is "owner",
 * it appends a hint to tap a member to make them an administrator or remove them. Any other role,
 * or no entry at all for myUserId, leaves who as it is.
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
import com.selrezo.app.viewmodel.SelrezoViewModel

internal class OwnerHintText(
    private val who: String,
    private val chat: Chat,
    private val vm: SelrezoViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The if is the right operand of +, so who always appears and only the suffix depends on
        // the role. The suffix supplies its own leading period.
        Text(
            who + if (chat.memberRoles[vm.myUserId()] == "owner") ". Нажмите на участника, чтобы назначить администратора или исключить." else "",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
            modifier = Modifier.padding(start = 22.dp, end = 22.dp, top = 0.dp, bottom = 8.dp),
        )
    }
}

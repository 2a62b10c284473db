/*
 * Draws one blocked contact as a row with an avatar, the contact's name above its phone number,
 * and a button that unblocks the contact. The instance holds the contact and the view model, and
 * invoking it inside a composable emits the row. A click goes through the companion helper to
 * model.unblockUser with the contact's id.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar
import com.selrezo.app.viewmodel.SelrezoViewModel

// Row + SelrezoAvatar + Column + unblock button
internal class BlockedUserRow(private val dto: ServerContactDto, private val model: SelrezoViewModel) {
    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar is always drawn as a direct-message type at 36 dp, with the contact's
            // avatar URL passed through unchanged.
            SelrezoAvatar(
                name = dto.name,
                type = ChatType.DM,
                size = 36.dp,
                avatarUrl = dto.avatar
            )
            Spacer(Modifier.width(10.dp))
            // A weight of 1f gives the name column whatever width is left after the avatar, spacer
            // and button, which pushes the button to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    dto.name,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    dto.phone,
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            TextButton(onClick = { unblockUserAction(dto, model) }) {
                Text(
                    "⛔️ unblock",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }

    companion object {
        /**
         * Only the contact's id reaches the view model, and nothing in this row changes on its own
         * after the click.
         */
        private fun unblockUserAction(dto: ServerContactDto, model: SelrezoViewModel) {
            model.unblockUser(dto.id)
        }
    }
}

/*
 * Renders the rename dialog's action row for one chat's contact, using an optional server contact
 * record and a shared flag that keeps the dialog open. The reset button calls the view model with
 * an empty name for the chat's peerId and then clears the flag. The close button only clears the
 * flag.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

// Buttons of the rename dialog: clear the alias (only when one is set) and close.
class RenameDialogButtons(
    private val dto: ServerContactDto?,
    private val model: SelrezoViewModel,
    private val chat: Chat,
    private val renameOpen: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A null dto and a null alias both hide the reset button, so it appears only when the
            // server record carries an alias.
            if (dto?.alias != null) {
                TextButton(
                    onClick = remember(model, chat) {
                        {
                            model.renameContact(chat.peerId, "")
                            renameOpen.value = false
                        }
                    },
                ) {
                    ContactScreenLabels.ResetNameLabel()
                }
            }
            TextButton(
                onClick = remember {
                    { renameOpen.value = false }
                },
            ) {
                ContactScreenLabels.CloseLabel()
            }
        }
    }
}

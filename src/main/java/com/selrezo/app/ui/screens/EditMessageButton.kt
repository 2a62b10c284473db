/*
 * Builds the save button for a message being edited as a composable function object; the chat id,
 * the original message and the draft are fixed when it is built, so the caller must build a new
 * instance whenever the draft changes.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selrezo.app.R
import com.selrezo.app.data.model.Message
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Kaydet düğmesi: `cur` boş değilken etkin; düzenlenen mesajı kaydeder ve
 * düzenleme metnini temizler.
 */
internal class EditMessageButton(
    private val vm: SelrezoViewModel,
    private val chatId: String,
    private val msg: Message,
    private val cur: String,
    private val editText: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Saving goes through MsgEditSave.editMessage; enabled uses isNotBlank, so a draft of only
        // spaces, such as "   ", also disables the button.
        TextButton(
            onClick = { MsgEditSave.editMessage(vm, chatId, msg, cur, editText) },
            enabled = cur.isNotBlank(),
        ) { Text(stringResource(R.string.msg_edit_save)) }
    }
}

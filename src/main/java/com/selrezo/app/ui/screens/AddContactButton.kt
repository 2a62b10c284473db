/*
 * Wraps a contact-adding text button in a composable function object, so it can be passed wherever
 * composable content is expected; it writes the same blocked state that ClearBlockedButton works
 * on.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selrezo.app.R

/**
 * Kişi ekleme düğmesi; yalnızca `onAddContact` verildiğinde gösterilir ve
 * dokunulduğunda engelli durumu temizler.
 */
internal class AddContactButton(
    private val onAddContact: (() -> Unit)?,
    private val blocked: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        onAddContact?.let { add ->
            TextButton(onClick = { add(); blocked.value = null }) {
                Text(stringResource(R.string.sec_gate_add_contact_btn))
            }
        }
    }
}

/*
 * Provides a cancel text button as a composable function object that sets the shared edit text
 * state to null.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selrezo.app.R

internal class ClearEditTextButton(
    private val editText: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Null is written here, not an empty string, so the state stays distinct from an empty
        // draft.
        TextButton(onClick = { editText.value = null }) { Text(stringResource(R.string.msg_cancel)) }
    }
}

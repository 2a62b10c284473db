/*
 * Renders the confirm dialog's "Завершить все" button and the action behind it. A click goes
 * through TerminateAllSessionsAction to the companion function. That function clears the
 * caller-owned confirmAll flag, then calls terminateAllDevices on the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selrezo.app.viewmodel.SelrezoViewModel

class ConfirmTerminateAllButton(private val vm: SelrezoViewModel, private val confirmAll: MutableState<Boolean>) {
    companion object {
        @JvmStatic
        fun confirmTerminateAll(m: SelrezoViewModel, confirmAll: MutableState<Boolean>) {
            // The flag is reset before the view-model call, so the dialog state is cleared first.
            confirmAll.value = false;
            m.terminateAllDevices()
        }
    }

    @Composable
    fun invoke() {
            TextButton(onClick = remember(vm) { { -> TerminateAllSessionsAction.confirmTerminateAll(vm, confirmAll) } }, content = { Text("Завершить все") })
        }
}

/** "Завершить все" of the confirm dialog (also called by ViewModelStateThunk). */
internal object TerminateAllSessionsAction {
    @JvmStatic fun confirmTerminateAll(vm: SelrezoViewModel, confirmAll: MutableState<Boolean>): Any =
        ConfirmTerminateAllButton.confirmTerminateAll(vm, confirmAll)
}

/*
 * Renders the cloud-password section of the security tab from state.twoStep and routes edits into
 * three MutableState<String> holders supplied by the caller. Tapping the toggle clears all three
 * holders and calls viewModel.requestTwoStep. While pendingVerification is true, a form is shown.
 * When the password is already enabled, the form asks for the current password and offers to
 * disable it. Otherwise it asks for a new password, its confirmation and a hint. The companion
 * functions hold every event handler, so they can run outside composition.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.components.SelrezoToggle
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * Содержимое вкладки «Безопасность»: переключатель облачного пароля,
 * формы включения и отключения пароля, ошибка и отметка «Включено».
 */
internal class SecurityTabContent(
    private val state: UiState,
    private val passwordField: @Composable ((label: String, value: String, onValue: (String) -> Unit) -> Unit),
    private val viewModel: SelrezoViewModel,
    private val passwordState: MutableState<String>,
    private val confirmState: MutableState<String>,
    private val hintState: MutableState<String>,
) {

    /**
     * The operator lets an instance be called like a composable. Reading each holder's value here
     * subscribes this content to it, so typing recomposes the form.
     */
    @Composable
    operator fun invoke() {
        val twoStepEnabled = state.twoStep.enabled
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Облачный пароль", fontWeight = FontWeight.SemiBold)
                    Text(
                        "Спрашивается при входе на новом устройстве — после кода из SMS/email",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                }
                // The toggle's new value is ignored. Any tap, whether switching on or off, resets
                // the fields and requests the flow, and the form then depends on twoStepEnabled.
                SelrezoToggle(twoStepEnabled) { onRequestTwoStep(viewModel, passwordState, confirmState, hintState) }
            }
            // Both forms and the error text appear only while a verification is pending.
            if (state.twoStep.pendingVerification) {
                if (twoStepEnabled) {
                    val password = passwordState.value
                    // While busy, the label changes and the button is disabled, which blocks
                    // repeated submits.
                    val disableLabel = if (state.twoStep.busy) "Отключаем…" else "Отключить пароль"
                    passwordField("Текущий пароль", password) { updateCurrentPassword(passwordState, it) }
                    Spacer(Modifier.height(8.dp))
                    // Enabled only for a non-empty current password and when not busy, so an empty
                    // field cannot reach disableTwoStep.
                    GradientButton(
                        text = disableLabel,
                        onClick = { onDisableTwoStep(viewModel, passwordState) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = passwordState.value.isNotEmpty() && !state.twoStep.busy
                    )
                } else {
                    val password = passwordState.value
                    // The minimum length in this label is enforced only by the enable button
                    // below.
                    passwordField("Новый пароль (мин. 4 символа)", password) { updatePassword(passwordState, it) }
                    val confirm = confirmState.value
                    passwordField("Повторите пароль", confirm) { updateConfirmPassword(confirmState, it) }
                    val hint = hintState.value
                    // Hint edits go through updateHint, which caps the stored text at 64
                    // characters.
                    OutlinedTextField(
                        value = hint,
                        onValueChange = { updateHint(hintState, it) },
                        singleLine = true,
                        label = { Text("Подсказка для восстановления (не основное)") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        shape = RoundedCornerShape(12.dp)
                    )
                    Spacer(Modifier.height(8.dp))
                    val setButtonLabel = if (state.twoStep.busy) "Сохраняем…" else "Включить"
                    // Only the password length and busy gate this button: "abc" keeps it disabled,
                    // while "abcd" enables it. The confirmation is not compared here; both values
                    // go to confirmTwoStep.
                    GradientButton(
                        text = setButtonLabel,
                        onClick = { onConfirmTwoStep(viewModel, passwordState, confirmState, hintState) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = passwordState.value.length >= 4 && !state.twoStep.busy
                    )
                }
                // The error appears under whichever form is showing and is hidden once pending
                // ends.
                if (state.twoStep.error.isNotEmpty()) {
                    Text(state.twoStep.error, color = SC.Red, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
                }
            }
            // The mark appears only when the password is enabled and no form is open. This never
            // happens at the same time as the forms above.
            if (twoStepEnabled && !state.twoStep.pendingVerification) {
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = SC.Green, modifier = Modifier.size(16.dp))
                    Text("Включено", color = SC.Green, fontSize = 13.sp, modifier = Modifier.padding(start = 5.dp))
                }
            }
        }
    }

    companion object {
        /**
         * Reads the holders at click time, so the latest typed values are sent rather than values
         * captured at composition.
         */
        internal fun onConfirmTwoStep(viewModel: SelrezoViewModel, passwordState: MutableState<String>, confirmState: MutableState<String>, hintState: MutableState<String>) {
            viewModel.confirmTwoStep(passwordState.value, confirmState.value, hintState.value)
        }

        internal fun updateConfirmPassword(holder: MutableState<String>, value: String) {
            holder.value = value
        }

        internal fun onDisableTwoStep(viewModel: SelrezoViewModel, passwordState: MutableState<String>) {
            viewModel.disableTwoStep(passwordState.value)
        }

        internal fun updateHint(holder: MutableState<String>, value: String) {
            // A 70-character paste keeps its first 64 characters, and shorter input is stored
            // unchanged.
            holder.value = value.take(64)
        }

        internal fun updatePassword(holder: MutableState<String>, value: String) {
            holder.value = value
        }

        internal fun updateCurrentPassword(holder: MutableState<String>, value: String) {
            holder.value = value
        }

        /**
         * The holders are cleared before the request, so a newly opened form starts empty even
         * after an earlier attempt left text behind.
         */
        internal fun onRequestTwoStep(viewModel: SelrezoViewModel, passwordState: MutableState<String>, confirmState: MutableState<String>, hintState: MutableState<String>) {
            passwordState.value = ""
            confirmState.value = ""
            hintState.value = ""
            viewModel.requestTwoStep()
        }
    }
}

/*
 * Renders the cloud-password step of sign-in inside a column: a heading, an explanation with an
 * optional hint, a password field, an error line, and submit and back buttons. Every displayed
 * value is read from the st snapshot, and every edit or action is passed to vm. The field is
 * controlled, so typed text appears only once the view model returns it in a new state. The caller
 * owns the visible flag, so the show/hide choice lasts across recompositions.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
fun ColumnScope.PasswordStepContent(st: UiState, vm: SelrezoViewModel, visible: MutableState<Boolean>) {
    Text("🔐 Облачный пароль", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    // The hint line is appended only when login2faHint has non-whitespace content. A hint of "  "
    // adds nothing.
    Text("У аккаунта включена двухэтапная проверка. Введите облачный пароль." +
        if (st.login2faHint.isNotBlank()) "\nПодсказка: ${st.login2faHint}" else "",
        modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
    OutlinedTextField(
        value = st.login2faPassword, onValueChange = { vm.setLogin2faPassword(it) },
        label = { Text("Пароль") },
        trailingIcon = {
            IconButton(onClick = { visible.value = !visible.value }) {
                Text(if (visible.value) "🙈" else "👁")
            }
        },
        singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { vm.submitLogin2fa() }),
        visualTransformation = if (visible.value) VisualTransformation.None
        else PasswordVisualTransformation()
    )
    // The error text appears only when authError is a non-empty string.
    if (st.authError != "") {
        Text(st.authError, color = SC.Red, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
    }
    Spacer(Modifier.height(16.dp))
    // The button is enabled only when the password is non-empty and no check is running. For
    // example, a password of "" disables it, as does authLoading set to true.
    GradientButton(text = if (st.authLoading) "Проверяем…" else "Войти", onClick = vm::submitLogin2fa,
        enabled = st.login2faPassword != "" && !st.authLoading, modifier = Modifier.fillMaxWidth())
    TextButton(onClick = { vm.onboardingBack() }, modifier = Modifier.fillMaxWidth()) { Text("Назад") }
}

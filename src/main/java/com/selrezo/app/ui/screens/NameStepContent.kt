/*
 * Renders the registration step for a phone number that has no account yet. It shows a heading, a
 * note with the dial code and number, name and email fields, an optional error line, a submit
 * button and a back link. All values come from the UiState given at construction, and edits and
 * taps go to the view model, so a new instance with fresh state is needed to show changes.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

class NameStepContent(
    private val st: UiState,
    private val vm: SelrezoViewModel,
    private val emailOk: Boolean,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("Регистрация", style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text(
            "Номер ${st.selectedDial} ${st.phone} ещё не зарегистрирован — создадим аккаунт",
            modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Input is cut to its first 40 characters before it reaches the view model, so pasting 50
        // characters stores only 40.
        OutlinedTextField(
            value = st.userName, onValueChange = { vm.setUserName(it.take(40)) },
            modifier = Modifier.fillMaxWidth(), placeholder = { Text("Ваше имя") },
            singleLine = true, shape = RoundedCornerShape(12.dp),
        )
        Spacer(Modifier.height(10.dp))
        // The email is passed on unchanged; its validity comes from the caller as emailOk and is
        // not checked here.
        OutlinedTextField(
            value = st.regEmail, onValueChange = { vm.setRegEmail(it) },
            modifier = Modifier.fillMaxWidth(), placeholder = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true, shape = RoundedCornerShape(12.dp),
        )
        Text(
            "Код подтверждения придёт на эту почту",
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        // An empty authError means no error, so the red line appears only once the view model sets
        // a message.
        if (st.authError.isNotEmpty()) {
            Text(st.authError, modifier = Modifier.padding(top = 10.dp),
                color = SC.Red, fontSize = 13.sp)
        }
        Spacer(Modifier.height(16.dp))
        // Needs a non-blank name, emailOk and no request in flight, so while loading the button is
        // disabled and a second tap cannot send another code request.
        GradientButton(
            text = if (st.authLoading) "Отправляем…" else "Получить код",
            onClick = vm::requestAuthCode, modifier = Modifier.fillMaxWidth(),
            enabled = st.userName.isNotBlank() && emailOk && !st.authLoading,
        )
        TextButton(onClick = { vm.onboardingBack() }, modifier = Modifier.fillMaxWidth()) {
            Text("← Изменить номер", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

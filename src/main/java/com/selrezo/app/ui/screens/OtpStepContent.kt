/*
 * Shows the code-entry step of onboarding inside a column: a heading, a hint saying where the code
 * went, a digits-only field, any auth error, a confirm button and back buttons. Every shown value
 * comes from UiState and every action calls SelrezoViewModel, so the only local state is the
 * resend countdown. That countdown lives in remember, so it restarts from 30 whenever the email
 * branch re-enters composition.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

import kotlinx.coroutines.delay

private fun onboardingBackBody(vm: SelrezoViewModel) {
    vm.onboardingBack()
}

private fun backToEmailBody(vm: SelrezoViewModel) {
    vm.backToEmail()
}

@Composable
fun ColumnScope.OtpStepContent(
    st: UiState,
    vm: SelrezoViewModel,
) {
    Text("Введи код", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    // Email with a masked address names that address, email without one gives a generic line, and
    // any other channel uses the phone form: for example, dial "+7" and phone "9001234567" give
    // "Код отправлен на +7 9001234567".
    val otpHint = when {
        st.otpChannel == "email" && st.otpMaskedEmail.isNotBlank() ->
            "Код отправлен на почту ${st.otpMaskedEmail}"
        st.otpChannel == "email" -> "Код отправлен на вашу почту"
        else -> "Код отправлен на ${st.selectedDial} ${st.phone}"
    }
    Text(
        otpHint,
        Modifier.padding(top = 4.dp, bottom = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
    // Input is filtered before it reaches the view model: non-digits are dropped and the rest is
    // cut to six, so pasting "12-34 5678" stores "123456". remember(vm) keeps one lambda per view
    // model.
    OutlinedTextField(
        value = st.otp,
        onValueChange = remember(vm) { { digits -> vm.setOtp(digits.filter { it.isDigit() }.take(6)) } },
        modifier = Modifier.fillMaxWidth(),
        textStyle = LocalTextStyle.current.copy(
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 12.sp,
            textAlign = TextAlign.Center,
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
    Spacer(Modifier.height(16.dp))
    if (st.authError.isNotEmpty()) {
        Text(
            st.authError,
            Modifier.fillMaxWidth().padding(bottom = 8.dp),
            color = SC.Red,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
    // Confirm unlocks at four digits, so codes of four to six digits can be submitted.
    GradientButton(
        "Подтвердить",
        onClick = remember(vm) { vm::submitOtp },
        Modifier.fillMaxWidth(),
        enabled = st.otp.length >= 4,
    )
    // Needs the email channel and a non-blank regEmail, and gates both the resend and the
    // change-email buttons.
    val showOtpReset = st.otpChannel == "email" && st.regEmail.isNotBlank()
    if (st.otpChannel == "email") {
        Text(
            "Письмо не пришло? Проверьте папку «Спам» — письмо от noreply@mail.example. " +
                "Если в адресе ошибка, мы подскажем.",
            Modifier.fillMaxWidth().padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // Seconds until the code may be sent again
        var otpLeft by remember { mutableStateOf(30) }
        // Keyed on otpLeft, so each decrement relaunches the effect: wait one second, subtract
        // one, and repeat until zero, which takes about 30 seconds from the start value.
        LaunchedEffect(otpLeft) {
            if (otpLeft <= 0) return@LaunchedEffect
            delay(1_000)
            otpLeft -= 1
        }
        if (showOtpReset) {
            TextButton(
                onClick = remember(vm) {
                    {
                        // Resetting to 30 changes the effect key and restarts the countdown, so
                        // the button stays disabled until zero and while authLoading is true.
                        otpLeft = 30
                        vm.sendOtpAfterName()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = otpLeft == 0 && !st.authLoading,
            ) {
                // Shows the seconds left, for example "через 12 с", then the violet resend label
                // at zero.
                Text(
                    if (otpLeft > 0) "Отправить ещё раз через $otpLeft с" else "Отправить код ещё раз",
                    color = if (otpLeft > 0) MaterialTheme.colorScheme.onSurfaceVariant else SC.Violet,
                )
            }
        }
    }
    if (showOtpReset) {
        TextButton(
            onClick = remember(vm) { { backToEmailBody(vm) } },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Изменить email") }
    }
    // Shown on every channel, unlike the email-only buttons above.
    TextButton(
        onClick = remember(vm) { { onboardingBackBody(vm) } },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Назад") }
}

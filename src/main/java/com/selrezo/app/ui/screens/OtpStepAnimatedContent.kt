/*
 * Renders the one-time-code step of sign-in as a centered column whose copy and controls depend on
 * whether verification has already succeeded. Invoking the instance reads the code, delivery
 * channel, masked email, phone number and error from the UiState, and sends input back through the
 * model's setOtp, submitOtp, submitPhone and onboardingBack. When ok is true, the error row, the
 * resend row and the other-number button are left out.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * All four values are read-only, so each instance renders the state it was built with.
 */
class OtpStepAnimatedContent(
    private val status: String,
    private val ok: Boolean,
    private val state: UiState,
    private val model: SelrezoViewModel
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OtpLockBadge(status)
            Spacer(Modifier.height(12.dp))
            val okTitle = if (ok) "Вы подтверждены" else "Подтвердите, что это вы"
            Text(
                text = okTitle,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
            // The message is picked in order. If ok is true, it shows the signing-in text. An
            // email channel with a non-blank masked address puts that address on a second line.
            // Email with a blank address falls back to a generic line. Any other channel value,
            // including empty, gets the SMS text, which joins dial code and phone with a space:
            // "+7" and "9001234567" give "+7 9001234567".
            val msg = if (ok) "Входим в аккаунт…" else
                if (state.otpChannel == "email" && state.otpMaskedEmail.isNotBlank())
                    "Введите 6-значный код, который мы отправили на почту\n${state.otpMaskedEmail}"
                else if (state.otpChannel == "email")
                    "Введите 6-значный код из письма"
                else
                    "Введите 6-значный код, который мы отправили в SMS на\n${state.selectedDial} ${state.phone}"
            Text(
                text = msg,
                modifier = Modifier.padding(top = 5.dp, bottom = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            val otp = state.otp
            // The cells get the current code and pass every edit straight to the model through
            // setOtp.
            OtpCells(otp, status, model::setOtp)
            // Hiding the error once ok is true keeps a leftover message from showing beside the
            // success text.
            if (state.authError.isNotBlank() && !ok) {
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A small red circle with a white "!" marks the line as an error.
                    Box(
                        modifier = Modifier.size(15.dp).clip(CircleShape).background(OtpRed),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("!", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    Text(
                        state.authError,
                        modifier = Modifier.padding(start = 6.dp),
                        color = OtpRed,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
            val length = state.otp.length
            // The button gets only the code's length, not the digits, along with submitOtp as its
            // action.
            OtpFillButton(length, status, model::submitOtp)
            if (!ok) {
                // Resend: clear the entered code and request a new one
                OtpResendRow({
                    // The code is cleared before the new request, so the old digits are not left
                    // in the cells.
                    model.setOtp("")
                    model.submitPhone()
                })
                // The model's onboardingBack handles leaving this step to enter a different
                // number.
                TextButton(onClick = { model.onboardingBack() }, content = OtherNumberLabel)
            }
        }
    }
}

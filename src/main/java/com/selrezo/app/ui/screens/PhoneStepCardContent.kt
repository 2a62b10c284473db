/*
 * Draws the phone-number step of sign-in inside the caller's column. It shows a country button, a
 * filtered phone field, a country-picker dialog, an error line, a submit button and a QR option.
 * Data flows one way: the field and the dialog rows call vm.setPhone and vm.setCountry, and the
 * new values come back through uiState on the next recomposition. The caller owns showCountries,
 * which controls whether the dialog is visible.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
fun ColumnScope.PhoneStepCardContent(uiState: UiState, vm: SelrezoViewModel, showCountries: MutableState<Boolean>) {
    Text("Войти в Selrezo", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Text("Введи номер — пришлём код", modifier = Modifier.padding(top = 4.dp, bottom = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Button(onClick = { showCountries.value = true }, modifier = Modifier.width(90.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant, contentColor = MaterialTheme.colorScheme.onSurface)) {
            Text("${uiState.selectedCountry.flag} ${uiState.selectedCountry.code}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        val phone = uiState.phone
        // The filter keeps only digits, spaces and hyphens, so pasting "+7 (900) 123-45-67" stores
        // "7 900 123-45-67". The field shows uiState.phone rather than the raw input, so rejected
        // characters never appear.
        OutlinedTextField(value = phone, onValueChange = { input -> val cleaned = buildString { input.forEach { c -> if (c.isDigit() || c == ' ' || c == '-') append(c) } }; vm.setPhone(cleaned) }, modifier = Modifier.weight(1f), placeholder = { Text(uiState.selectedCountry.placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), shape = RoundedCornerShape(12.dp), singleLine = true)
    }

    if (showCountries.value) {
        // Each COUNTRIES entry is split into three parts. Only the first two go to vm.setCountry,
        // and the third is shown beside the code. A pick, the cancel button or a dismiss all set
        // showCountries to false.
        AlertDialog(onDismissRequest = { showCountries.value = false }, confirmButton = { TextButton(onClick = { showCountries.value = false }, modifier = Modifier.fillMaxWidth()) { Text("Отмена", color = MaterialTheme.colorScheme.onSurfaceVariant) } }, title = { Text("Выбери страну", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold) }, text = { LazyColumn { items(COUNTRIES) { (flag, code, ph) -> TextButton(onClick = { vm.setCountry(flag, code); showCountries.value = false }, modifier = Modifier.fillMaxWidth()) { Text("$code  $ph", color = MaterialTheme.colorScheme.onSurface) } } } })
    }

    Spacer(Modifier.height(16.dp))

    // The error line takes up no space while authError is empty.
    if (uiState.authError.isNotEmpty()) { Text(uiState.authError, modifier = Modifier.padding(top = 10.dp), color = SC.Red, fontSize = 13.sp) }

    Spacer(Modifier.height(16.dp))
    // The button needs at least 7 characters after trimming, and spaces and hyphens count, so
    // "12-3 45" is enough. It is also disabled while authLoading is true, which blocks repeat
    // submits while the label changes.
    GradientButton(text = if (uiState.authLoading) "Проверяем…" else "Получить код", onClick = vm::submitPhone, modifier = Modifier.fillMaxWidth(), enabled = uiState.phone.trim().length >= 7 && !uiState.authLoading)
    // The QR option stays clickable whatever the phone or loading state.
    TextButton(onClick = { vm.startQrLink() }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) { Text("или Продолжить как — Вход по QR-коду", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
}

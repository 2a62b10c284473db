package com.selrezo.app.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.ui.screens.COUNTRIES
import com.selrezo.app.ui.theme.SfyI18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Maps a country code to a language code. */
val COUNTRY_LANG: Map<String, String> = mapOf(
    "RU" to "ru", "TJ" to "tg", "KZ" to "kk", "UZ" to "uz", "KG" to "ky", "BY" to "be", "UA" to "uk",
    "US" to "en", "GB" to "en", "DE" to "de", "TR" to "tr", "AE" to "ar", "IR" to "fa", "AF" to "prs",
    "AZ" to "az", "TM" to "tk", "AM" to "hy", "GE" to "ka", "FR" to "fr", "ES" to "es", "IT" to "it",
    "PL" to "pl", "CN" to "zh", "IN" to "hi", "SA" to "ar", "PK" to "ur",
)

/**
 * The app's one view model: [state] holds everything the screens show, and every change goes
 * through `state.update { it.copy(...) }`. Server calls run off the main thread through [launchIO].
 */
class SelrezoViewModel(app: Application) : AndroidViewModel(app) {
    val state = MutableStateFlow(UiState())
    /** The current state. */
    val s: UiState get() = state.value

    /** Runs [block] on the IO dispatcher within the view model's scope. */
    fun launchIO(block: suspend () -> Unit): Job = viewModelScope.launch(Dispatchers.IO) { block() }

    /** Shows a short toast; safe to call from any thread. */
    fun toast(text: String) {
        viewModelScope.launch(Dispatchers.Main) {
            Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
        }
    }

    // ── Core ──────────────────────────────────────────────────────────────────

    // ── Onboarding ────────────────────────────────────────────────────────────

    /** Set once the user picks a language by hand; a country choice then no longer changes it. */
    private var langPickedManually = false

    fun setPhone(phone: String) = state.update { it.copy(phone = phone, authError = "") }

    /** Selects the country by its flag and dial code and, unless picked by hand, its language. */
    fun setCountry(flag: String, dial: String) {
        val country = COUNTRIES.firstOrNull { it.flag == flag && it.code == dial } ?: return
        state.update { it.copy(selectedCountry = country, selectedDial = dial) }
        // A flag is two regional-indicator letters: they spell the ISO country code.
        val iso = flag.codePoints().toArray().joinToString("") { (it - 0x1F1E6 + 'A'.code).toChar().toString() }
        if (!langPickedManually) {
            AppLanguage.entries.firstOrNull { it.code == COUNTRY_LANG[iso] }?.let { onChangeLang(it) }
        }
    }

    fun onChangeLang(lang: AppLanguage) {
        state.update { it.copy(lang = lang) }
        SfyI18n.set(getApplication(), lang.code, lang.displayName, "", null)
    }

    fun pickLangManually(lang: AppLanguage) {
        langPickedManually = true
        onChangeLang(lang)
    }

    fun submitPhone() {
        if (s.phone.trim().length < 7) state.update { it.copy(authError = "Введи номер телефона") }
    }

    fun startQrLink() {}

    // ── Chat list ─────────────────────────────────────────────────────────────

    // ── Chat ──────────────────────────────────────────────────────────────────

    // ── Contacts ──────────────────────────────────────────────────────────────

    // ── Settings ──────────────────────────────────────────────────────────────

    // ── Calls ─────────────────────────────────────────────────────────────────

    // ── Assistant ─────────────────────────────────────────────────────────────

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
    }
}

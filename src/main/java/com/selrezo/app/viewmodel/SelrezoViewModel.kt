package com.selrezo.app.viewmodel

import android.app.Application
import android.net.Uri
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.data.model.BackupState
import com.selrezo.app.data.model.ChatSettings
import com.selrezo.app.data.model.EnergySettings
import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.data.model.PrivacySettings
import com.selrezo.app.data.model.TwoStepState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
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

    /** Reads the server's /users/me/settings entries; unknown keys are skipped. */
    private val settingsJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Loads the profile, the server-kept settings, the sessions and the blocked users (after sign-in). */
    suspend fun loadSettings() {
        apiClient.getMe()?.let { me ->
            state.update {
                it.copy(
                    myProfile = MyProfile(me.name, me.phone, me.bio, me.avatar),
                    myStatus = UserStatus.entries.firstOrNull { s -> s.name.equals(me.status, true) } ?: it.myStatus,
                    themeMode = ThemeMode.entries.firstOrNull { m -> m.name.equals(me.theme, true) } ?: it.themeMode,
                )
            }
        }
        apiClient.getSettings()?.let { js ->
            fun <T> read(key: String, ser: KSerializer<T>, old: T): T =
                js[key]?.let { runCatching { settingsJson.decodeFromJsonElement(ser, it) }.getOrNull() } ?: old
            state.update {
                it.copy(
                    notifySettings = read("notify", NotifySettings.serializer(), it.notifySettings),
                    energySettings = read("energy", EnergySettings.serializer(), it.energySettings),
                    privacySettings = read("privacy", PrivacySettings.serializer(), it.privacySettings),
                    chatSettings = read("chat", ChatSettings.serializer(), it.chatSettings),
                    wallpaper = read("wallpaper", ChatWallpaper.serializer(), it.wallpaper),
                    backup = read("backup", BackupState.serializer(), it.backup),
                    twoStep = it.twoStep.copy(enabled = read("twoStep", Boolean.serializer(), it.twoStep.enabled)),
                )
            }
        }
        loadSessions()
        loadBlocks()
    }

    /** One save at a time, so the server ends with the latest value. */
    private val settingsSaves = Mutex()

    /** Saves one entry of /users/me/settings: the state's value of it when the save runs. */
    private fun <T> saveSetting(key: String, ser: KSerializer<T>, value: (UiState) -> T) = launchIO {
        settingsSaves.withLock {
            apiClient.patchSettings(buildJsonObject { put(key, settingsJson.encodeToJsonElement(ser, value(s))) })
        }
    }

    /** Opens settings: the home page, or the page of [tab]. */
    fun openSettings(tab: SettingsTab? = null) = state.update {
        it.copy(settingsOpen = true, settingsSection = tab, settingsTab = tab ?: it.settingsTab)
    }

    fun setSettingsTab(tab: SettingsTab) = state.update { it.copy(settingsTab = tab, settingsSection = tab) }

    fun closeSettingsSection() = state.update { it.copy(settingsSection = null) }

    fun closeSettings() = state.update { it.copy(settingsOpen = false, settingsSection = null) }

    /** A short notice to the user. */
    fun notify(text: String) = toast(text)

    /** Saves name and bio; the server's answer (or its error) shows under the form. */
    fun saveProfile(name: String, bio: String) = launchIO {
        val r = apiClient.saveProfile(name, bio)
        state.update {
            if (r.ok) it.copy(myProfile = it.myProfile.copy(name = name.trim(), bio = bio), profileMessage = "Сохранено")
            else it.copy(profileMessage = r.error)
        }
    }

    /** Sends the picked image as the avatar (a 320×320 JPEG data URL); null removes it. */
    fun setAvatar(uri: Uri?) = launchIO {
        val url = uri?.let { avatarDataUrl(this, it) ?: return@launchIO toast("Не удалось открыть фото") }
        val r = apiClient.setAvatar(url)
        if (r.ok) state.update { it.copy(myProfile = it.myProfile.copy(avatar = url)) } else toast(r.error)
    }

    fun setStatus(status: UserStatus) {
        state.update { it.copy(myStatus = status) }
        launchIO { apiClient.updateMe(status = status.name.lowercase()) }
    }

    /** Opens (or closes) the form that sets or disables the 2-step password. */
    fun requestTwoStep() = state.update {
        it.copy(twoStep = it.twoStep.copy(pendingVerification = !it.twoStep.pendingVerification, error = ""))
    }

    fun confirmTwoStep(password: String, confirm: String, hint: String) {
        if (password != confirm) return state.update { it.copy(twoStep = it.twoStep.copy(error = "Пароли не совпадают")) }
        twoStepCall(true) { apiClient.set2fa(password, hint, null) }
    }

    fun disableTwoStep(password: String) = twoStepCall(false) { apiClient.disable2fa(password) }

    /** Runs a 2-step password request; on success the password is [enabled] and the form closes. */
    private fun twoStepCall(enabled: Boolean, request: suspend () -> SelrezoApiClient.ApiResult) {
        state.update { it.copy(twoStep = it.twoStep.copy(busy = true, error = "")) }
        launchIO {
            val r = request()
            state.update {
                it.copy(twoStep = if (r.ok) TwoStepState(enabled = enabled) else it.twoStep.copy(busy = false, error = r.error))
            }
            if (r.ok) saveSetting("twoStep", Boolean.serializer()) { it.twoStep.enabled }
        }
    }

    /** Deletes the account on the server, then signs out. */
    fun deleteAccountForever() = launchIO {
        val r = apiClient.deleteAccount()
        if (r.ok) withContext(Dispatchers.Main) { signOut() } else toast(r.error)
    }

    fun updatePrivacy(settings: PrivacySettings) {
        state.update { it.copy(privacySettings = settings) }
        saveSetting("privacy", PrivacySettings.serializer()) { it.privacySettings }
    }

    suspend fun loadBlocks() {
        val blocked = apiClient.getBlocks()
        state.update { it.copy(blockedUsers = blocked) }
    }

    fun unblockUser(userId: String) {
        state.update { it.copy(blockedUsers = it.blockedUsers.filter { u -> u.id != userId }) }
        mapChats { if (it.peerId == userId) it.copy(isBlocked = false) else it }
        launchIO { if (!apiClient.unblock(userId)) toast("Не удалось разблокировать"); loadBlocks() }
    }

    fun updateNotify(settings: NotifySettings) {
        state.update { it.copy(notifySettings = settings) }
        saveSetting("notify", NotifySettings.serializer()) { it.notifySettings }
    }

    fun updateEnergy(settings: EnergySettings) {
        state.update { it.copy(energySettings = settings) }
        saveSetting("energy", EnergySettings.serializer()) { it.energySettings }
    }

    fun updateChatSettings(settings: ChatSettings) {
        state.update { it.copy(chatSettings = settings) }
        saveSetting("chat", ChatSettings.serializer()) { it.chatSettings }
    }

    /** Light, dark or as the system; MainActivity applies it at the root. */
    fun setTheme(mode: ThemeMode) {
        state.update { it.copy(themeMode = mode) }
        launchIO { apiClient.updateMe(theme = mode.name.lowercase()) }
    }

    fun setWallpaper(wallpaper: ChatWallpaper) {
        state.update { it.copy(wallpaper = wallpaper) }
        saveSetting("wallpaper", ChatWallpaper.serializer()) { it.wallpaper }
    }

    suspend fun loadSessions() {
        val list = apiClient.getSessions()
        state.update { it.copy(sessions = list, sessionsError = "") }
    }

    fun terminateDevice(id: String) = sessionCall { apiClient.endSession(id) }

    fun terminateAllDevices() = sessionCall { apiClient.endOtherSessions() }

    private fun sessionCall(request: suspend () -> SelrezoApiClient.ApiResult) = launchIO {
        val r = request()
        loadSessions()
        if (!r.ok) state.update { it.copy(sessionsError = r.error) }
    }

    fun toggleAutoBackup() {
        state.update { it.copy(backup = it.backup.copy(autoBackup = !it.backup.autoBackup)) }
        saveSetting("backup", BackupState.serializer()) { it.backup }
    }

    /** Forgets the Google account the backups went to. */
    fun disconnectGoogle() {
        state.update { it.copy(backup = it.backup.copy(connected = false, email = "")) }
        saveSetting("backup", BackupState.serializer()) { it.backup }
    }

    // ── Calls ─────────────────────────────────────────────────────────────────

    // ── Assistant ─────────────────────────────────────────────────────────────

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
    }
}

package com.selrezo.app.viewmodel

import android.app.Application
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.selrezo.app.data.api.WebRtcManager
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.CallPhase
import com.selrezo.app.data.model.CallState
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.GroupCallState
import com.selrezo.app.data.model.GroupParticipant
import com.selrezo.app.data.model.IncomingCall
import com.selrezo.app.service.SelrezoConnectionService
import org.webrtc.VideoTrack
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

    /** The call overlay is shrunk to [com.selrezo.app.ui.screens.MiniCallView]. */
    val callMinimized = MutableStateFlow(false)
    /** MainActivity is in picture-in-picture mode. */
    val inPip = MutableStateFlow(false)
    /** The call waiting for the permission answer: a chat to ring, or null to answer [UiState.incomingCall]. */
    private var callAfterPermission: Pair<String, CallKind>? = null

    private val callEvents = object : WebRtcManager.Listener {
        override fun onIncomingCall(call: IncomingCall) {
            state.update { it.copy(incomingCall = call) }
            viewModelScope.launch { clearIncomingCallAfterDelay(call.roomId) }
        }
        override fun onCallCancelled(roomId: String) {
            state.update { if (it.incomingCall?.roomId == roomId) it.copy(incomingCall = null) else it }
        }
        override fun onCallConnected() {
            val t = System.currentTimeMillis()
            state.update { st ->
                st.copy(call = st.call?.copy(phase = CallPhase.ACTIVE, startedAt = t),
                    groupCall = st.groupCall?.copy(phase = CallPhase.ACTIVE, startedAt = t))
            }
        }
        override fun onPeerJoined(userId: String) {
            state.update { st ->
                val gc = st.groupCall ?: return@update st
                val name = st.chats.find { it.id == gc.chatId }?.memberNames?.get(userId).orEmpty()
                st.copy(groupCall = gc.copy(participants = gc.participants.filter { it.id != userId } + GroupParticipant(userId, name)))
            }
        }
        override fun onRemoteVideo(track: VideoTrack) { webRtc.remoteVideo.value = track }
        override fun onCallEnded() = endCallOnCallEnded()
        override fun onCallRejected() {
            toast("Звонок отклонён")
            endCall()
        }
        override fun onError(message: String) {
            toast(message)
            endCallOnError()
        }
    }

    init { webRtc.listener = callEvents }

    private fun hasCallPermissions(kind: CallKind): Boolean {
        val granted = { p: String -> ContextCompat.checkSelfPermission(getApplication(), p) == PackageManager.PERMISSION_GRANTED }
        return granted(Manifest.permission.RECORD_AUDIO) && (kind == CallKind.AUDIO || granted(Manifest.permission.CAMERA))
    }

    /** Rings the other members of [chatId]; asks for the microphone (and camera) first when needed. */
    fun startCall(chatId: String, kind: CallKind) {
        if (s.call != null || s.groupCall != null) return
        callAfterPermission = chatId to kind
        if (hasCallPermissions(kind)) placeCall() else state.update { it.copy(callPermissionRequest = kind) }
    }

    fun onCallPermissionsResult(granted: Boolean) {
        state.update { it.copy(callPermissionRequest = null) }
        val pending = callAfterPermission
        callAfterPermission = null
        if (!granted) return
        if (pending == null) answerCall() else { callAfterPermission = pending; placeCall() }
    }

    private fun placeCall() {
        val (chatId, kind) = callAfterPermission ?: return
        callAfterPermission = null
        val chat = s.chats.find { it.id == chatId }
        callMinimized.value = false
        state.update {
            if (chat?.type == ChatType.GROUP) it.copy(groupCall = GroupCallState(chatId, kind, CallPhase.RINGING, camOn = kind == CallKind.VIDEO))
            else it.copy(call = CallState(chatId, kind, CallPhase.RINGING, outgoing = true, camOn = kind == CallKind.VIDEO,
                peerOnline = chat?.isOnline))
        }
        webRtc.startCall(chatId, kind) { error -> toast(error); endCallOnError() }
    }

    fun acceptIncomingCall() {
        val inc = s.incomingCall ?: return
        callAfterPermission = null
        if (hasCallPermissions(inc.kind)) answerCall() else state.update { it.copy(callPermissionRequest = inc.kind) }
    }

    private fun answerCall() {
        val inc = s.incomingCall ?: return
        SelrezoConnectionService.cancelCallNotification(getApplication())
        callMinimized.value = false
        val group = s.chats.find { it.id == inc.chatId }?.type == ChatType.GROUP
        state.update {
            if (group) it.copy(incomingCall = null, groupCall = GroupCallState(inc.chatId, inc.kind, CallPhase.RINGING,
                participants = listOf(GroupParticipant("", inc.fromName)), camOn = inc.kind == CallKind.VIDEO))
            else it.copy(incomingCall = null, call = CallState(inc.chatId, inc.kind, CallPhase.RINGING, camOn = inc.kind == CallKind.VIDEO))
        }
        webRtc.acceptCall(inc.roomId, inc.kind)
    }

    fun declineIncomingCall() {
        val inc = s.incomingCall ?: return
        SelrezoConnectionService.cancelCallNotification(getApplication())
        webRtc.declineCall(inc.roomId)
        state.update { it.copy(incomingCall = null) }
    }

    /** Hangs up (or stops ringing) and refreshes the call history. */
    fun endCall() {
        webRtc.hangup()
        callMinimized.value = false
        state.update { it.copy(call = null, groupCall = null) }
        launchIO { getCallHistory() }
    }

    /** GET /calls into [UiState.callHistory]. */
    suspend fun getCallHistory() {
        val list = apiClient.getCallHistory()
        state.update { it.copy(callHistory = list) }
    }

    fun toggleMic() {
        val on = !(s.call?.micOn ?: s.groupCall?.micOn ?: return)
        webRtc.setMicEnabled(on)
        state.update { it.copy(call = it.call?.copy(micOn = on), groupCall = it.groupCall?.copy(micOn = on)) }
    }

    fun toggleCam() {
        val c = s.call ?: return
        webRtc.setCamEnabled(!c.camOn)
        state.update { it.copy(call = c.copy(camOn = !c.camOn)) }
    }

    fun switchCamera() = webRtc.switchCamera { }

    /** Starts the background connection (calls and messages while the app is closed). */
    fun startConnectionService() = SelrezoConnectionService.start(getApplication())

    fun registerPushToken(token: String) = launchIO { registerPushTokenBody(token) }

    /** MainActivity's intents from the service's notifications: open a chat, show or answer a ringing call. */
    fun handleCallIntent(intent: Intent?) {
        val i = intent ?: return
        when (i.action) {
            SelrezoConnectionService.ACTION_OPEN_CHAT -> s.chats.find { it.id == i.getStringExtra("chatId") }?.let { openChat(it) }
            SelrezoConnectionService.ACTION_INCOMING, SelrezoConnectionService.ACTION_ACCEPT -> {
                val roomId = i.getStringExtra("roomId") ?: return
                SelrezoConnectionService.cancelCallNotification(getApplication())
                val kind = if (i.getBooleanExtra("video", false)) CallKind.VIDEO else CallKind.AUDIO
                state.update { it.copy(incomingCall = IncomingCall(roomId, i.getStringExtra("chatId").orEmpty(), i.getStringExtra("fromName").orEmpty(), kind)) }
                if (i.action == SelrezoConnectionService.ACTION_ACCEPT) acceptIncomingCall()
            }
        }
    }

    // ── Assistant ─────────────────────────────────────────────────────────────

    companion object {
        // ── Java-called statics ───────────────────────────────────────────────
        // Calls
        @JvmStatic fun registerPushToken(vm: SelrezoViewModel, token: String): Any = vm.registerPushToken(token)
    }
}

package com.selrezo.app.data.api

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Log
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.IncomingCall
import com.selrezo.app.viewmodel.SelrezoViewModel
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** The app's socket.io connection: chat events and call signalling, plus the call's WebRTC media. */
class WebRtcManager(private val ctx: Context) {
    var socket: Socket? = null

    // ── Chat socket ───────────────────────────────────────────────────────────

    /** The view model the chat events go to; set by [connect]. */
    @Volatile private var vm: SelrezoViewModel? = null

    /**
     * Connects with [token] to the server root of [apiBase] (the socket.io client would take a URL
     * path for a namespace); a new call replaces the previous connection. forceNew: the client
     * would otherwise hand back its cached socket, still authorised with an earlier token.
     */
    fun connect(vm: SelrezoViewModel, apiBase: String, token: String) {
        this.vm = vm
        socket?.run { off(); disconnect() }
        val opts = IO.Options.builder()
            .setTransports(arrayOf("websocket", "polling"))
            .setReconnection(true)
            .setForceNew(true)
            .setAuth(mapOf("token" to token))
            .build()
        val s = IO.socket(apiBase.trimEnd('/').removeSuffix("/api"), opts)
        s.on(Socket.EVENT_CONNECT) { onSocketConnect(this, it) }
        s.on(Socket.EVENT_DISCONNECT) { onSocketDisconnect(this, it) }
        s.on(Socket.EVENT_CONNECT_ERROR) { onSocketConnectError(this, it) }
        for (ev in CHAT_EVENTS) s.on(ev, SocketEventListener(this, 0, ev))
        attachCallEvents(s)
        socket = s
        s.connect()
    }

    fun disconnect() {
        socket?.run { off(); disconnect() }
        socket = null
    }

    /** Sends a chat event (typing:start, typing:stop) when connected. */
    fun emitChat(event: String, json: JSONObject) {
        socket?.takeIf { it.connected() }?.emit(event, json)
    }

    // ── Calls ─────────────────────────────────────────────────────────────────

    /** What the call side reports to the view model. */
    interface Listener {
        fun onIncomingCall(call: IncomingCall)
        fun onCallCancelled(roomId: String)
        fun onCallConnected()
        fun onPeerJoined(userId: String)
        fun onPeerLeft(userId: String)
        fun onRemoteVideo(track: VideoTrack)
        fun onCallEnded()
        fun onCallRejected()
        fun onError(message: String)
    }

    @Volatile var listener: Listener? = null
    /** Media work runs here, off the socket and WebRTC callback threads. */
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    val scheduler: ScheduledExecutorService get() = executor
    @Volatile var pc: PeerConnection? = null
    /** One connection per other member of the call (a group call is a mesh), by user id; [pc] is the latest. */
    val pcs = java.util.concurrent.ConcurrentHashMap<String, PeerConnection>()
    @Volatile var connected = false
    @Volatile var reconnects = 0
    @Volatile var remoteCands = 0
    val localTypes = HashMap<String, Int>()
    /** The call's signalling room; null when no call is up. */
    @Volatile var roomId: String? = null
    private var kind = CallKind.AUDIO
    private val pendingIce = HashMap<String, MutableList<IceCandidate>>()
    /** The offer each connection answered last (an ICE restart brings a new one). */
    private val answered = HashMap<PeerConnection, String>()
    @Volatile private var acceptLater: String? = null
    private var factory: PeerConnectionFactory? = null
    private var audioTrack: AudioTrack? = null
    private var capturer: CameraVideoCapturer? = null
    private var textureHelper: SurfaceTextureHelper? = null
    val eglBase: EglBase by lazy { EglBase.create() }
    val localVideo = MutableStateFlow<VideoTrack?>(null)
    val remoteVideo = MutableStateFlow<VideoTrack?>(null)
    /** Audio outputs the call can use ("earpiece", "speaker", "wired", "bluetooth") and the one in use. */
    val routes = MutableStateFlow(listOf(ROUTE_EARPIECE, ROUTE_SPEAKER))
    val route = MutableStateFlow(ROUTE_EARPIECE)
    private val audio get() = ctx.getSystemService(AudioManager::class.java)

    fun dbg(msg: String) { Log.d("SelrezoCall", msg) }

    /** Registers the call events on the chat socket [s]. */
    fun attachCallEvents(s: Socket) {
        // Answered (from the notification) before the app's socket existed.
        acceptLater?.let { s.emit("call:accept", JSONObject().put("roomId", it)) }
        acceptLater = null
        s.on("call:incoming") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            listener?.onIncomingCall(IncomingCall(o.optString("roomId"), o.optString("chatId"), o.optString("fromName"),
                if (o.optString("kind") == "video") CallKind.VIDEO else CallKind.AUDIO))
        }
        s.on("call:cancelled") { args -> (args.firstOrNull() as? JSONObject)?.let { listener?.onCallCancelled(it.optString("roomId")) } }
        // A member joined: everyone already in the call sends it an offer.
        s.on("call:accept") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            if (o.optString("roomId") != roomId) return@on
            val peer = o.optString("userId")
            listener?.onPeerJoined(peer)
            executor.execute { if (pcs[peer] == null) createOffer(createPc(peer), false) }
        }
        s.on("call:left") { args ->
            val o = args.firstOrNull() as? JSONObject ?: return@on
            if (o.optString("roomId") != roomId) return@on
            val peer = o.optString("userId")
            executor.execute {
                pcs.remove(peer)?.let { answered.remove(it); it.close(); if (pc === it) pc = pcs.values.lastOrNull() }
                synchronized(pendingIce) { pendingIce.remove(peer) }
            }
            listener?.onPeerLeft(peer)
        }
        s.on("call:offer", WebRtcEventListener(this, 3))
        s.on("call:answer", WebRtcEventListener(this, 4))
        s.on("call:ice", WebRtcEventListener(this, 5))
        s.on("call:hangup", WebRtcEventListener(this, 6))
        s.on("call:rejected", WebRtcEventListener(this, 7))
    }

    /** Rings the other members of [chatId]; [onError] gets the server's refusal. */
    fun startCall(chatId: String, kind: CallKind, onError: (String) -> Unit) {
        val s = socket
        if (s == null || !s.connected()) return onError("Нет соединения с сервером")
        this.kind = kind
        s.emit("call:start", JSONObject().put("chatId", chatId).put("kind", kind.name.lowercase()), Ack { args ->
            val o = args.firstOrNull() as? JSONObject
            val room = o?.optString("roomId").orEmpty()
            if (room.isEmpty()) onError(o?.optString("error")?.ifBlank { null } ?: "Не удалось начать звонок") else roomId = room
        })
        refreshRoutes(if (kind == CallKind.VIDEO) ROUTE_SPEAKER else ROUTE_EARPIECE)
    }

    /** Answers the ringing call [roomId]; the caller's offer follows. */
    fun acceptCall(roomId: String, kind: CallKind) {
        this.roomId = roomId
        this.kind = kind
        val s = socket
        if (s == null) acceptLater = roomId else s.emit("call:accept", JSONObject().put("roomId", roomId))
        refreshRoutes(if (kind == CallKind.VIDEO) ROUTE_SPEAKER else ROUTE_EARPIECE)
    }

    fun declineCall(roomId: String) { socket?.emit("call:decline", JSONObject().put("roomId", roomId)) }

    /** Leaves the call (if one is up) and frees its media; [onDone] runs once the server has ended it. */
    fun hangup(onDone: () -> Unit = {}) {
        roomId?.let { socket?.emit("call:hangup", JSONObject().put("roomId", it), Ack { onDone() }) } ?: onDone()
        roomId = null
        executor.execute(WebRtcTask(this, 0))
    }

    /** Sends an SDP ({sdp, type}) or a candidate ({candidate}) to the member [to] of the call. */
    fun sendSignal(payload: JSONObject, to: String) {
        val room = roomId ?: return
        payload.put("to", to)
        val ev = when {
            payload.has("candidate") -> "call:ice"
            payload.optString("type") == "offer" -> "call:offer"
            else -> "call:answer"
        }
        socket?.emit(ev, payload.put("roomId", room))
    }

    fun createPc(peer: String): PeerConnection {
        pcs[peer]?.let { return it }
        val f = factory ?: run {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(ctx).createInitializationOptions())
            val adm = JavaAudioDeviceModule.builder(ctx).setSamplesReadyCallback(AudioSamplesListener()).createAudioDeviceModule()
            PeerConnectionFactory.builder().setAudioDeviceModule(adm).createPeerConnectionFactory().also { factory = it }
        }
        val p = f.createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), PeerObserver(this, peer))
        p.addTrack(audioTrack ?: f.createAudioTrack("audio0", f.createAudioSource(MediaConstraints())).also { audioTrack = it }, listOf("stream0"))
        localVideo.value?.let { p.addTrack(it, listOf("stream0")) }
        if (kind == CallKind.VIDEO && localVideo.value == null) {
            val cams = Camera2Enumerator(ctx)
            val name = cams.deviceNames.firstOrNull { cams.isFrontFacing(it) } ?: cams.deviceNames.firstOrNull()
            if (name != null) {
                val source = f.createVideoSource(false)
                textureHelper = SurfaceTextureHelper.create("SelrezoCapture", eglBase.eglBaseContext)
                capturer = cams.createCapturer(name, null).apply {
                    initialize(textureHelper, ctx, source.capturerObserver)
                    startCapture(640, 480, 30)
                }
                localVideo.value = f.createVideoTrack("video0", source).also { p.addTrack(it, listOf("stream0")) }
            }
        }
        if (pcs.isEmpty()) {
            connected = false
            executor.schedule(WebRtcTask(this, 2), 5, TimeUnit.SECONDS)
        }
        pcs[peer] = p
        pc = p
        return p
    }

    private fun createOffer(p: PeerConnection, iceRestart: Boolean) {
        val c = MediaConstraints()
        if (iceRestart) c.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
        val handler = SessionDescriptionHandler(this, p, 0)
        p.createOffer(SdpCallbackObserver({ handler.invoke(it) }, this), c)
    }

    /** A remote description is set: its queued candidates go in, an offer gets its answer. */
    fun onRemoteSet(type: SessionDescription.Type) {
        for ((peer, p) in pcs) {
            if (p.remoteDescription == null) continue
            synchronized(pendingIce) { pendingIce.remove(peer)?.forEach { p.addIceCandidate(it) } }
            val offer = p.remoteDescription.takeIf { type == SessionDescription.Type.OFFER && it.type == SessionDescription.Type.OFFER }
            if (offer == null || answered[p] == offer.description) continue
            answered[p] = offer.description
            val handler = SessionDescriptionHandler(this, p, 1)
            p.createAnswer(SdpCallbackObserver({ handler.invoke(it) }, this), MediaConstraints())
        }
    }

    private fun setLocal(p: PeerConnection, sd: SessionDescription) {
        val munged = SessionDescription(sd.type, mungeSdp(sd.description))
        val to = pcs.entries.find { it.value === p }?.key ?: return
        p.setLocalDescription(SimpleSdp(), munged)
        sendSignal(JSONObject().put("sdp", munged.description).put("type", sd.type.canonicalForm()), to)
    }

    private fun setRemote(args: Array<Any?>, type: SessionDescription.Type) {
        val o = args.firstOrNull() as? JSONObject ?: return
        if (o.optString("roomId") != roomId) return
        val peer = o.optString("from")
        if (type == SessionDescription.Type.OFFER) listener?.onPeerJoined(peer)
        executor.execute { createPc(peer).setRemoteDescription(RemoteSdpObserver(this, type), SessionDescription(type, o.optString("sdp"))) }
    }

    /** ICE failed: up to [MAX_RECONNECTS] restarts 2 s apart, then the call ends. */
    fun retry() {
        if (++reconnects > MAX_RECONNECTS) {
            listener?.onError("Соединение потеряно")
            return
        }
        executor.execute(DelayedWebRtcTask(2000, this))
    }

    fun dumpPairs() { dbg("no pair yet: local=$localTypes remote=$remoteCands ice=${pc?.iceConnectionState()}") }

    /** Remote video arrived: a call with video plays through the speaker. */
    fun switchToVideoMode() { if (route.value == ROUTE_EARPIECE) setRoute(ROUTE_SPEAKER) }

    fun applyAudioBitrate() { dbg("audio: " + Regex("a=fmtp:111 [^\r\n]*").find(pc?.localDescription?.description.orEmpty())?.value) }

    /** Connected: the camera goes up from the start-up size to HD. */
    fun applyVideoQuality() {
        val c = capturer ?: return
        runCatching { c.stopCapture(); c.startCapture(1280, 720, 30) }
    }

    fun setMicEnabled(on: Boolean) { audioTrack?.setEnabled(on) }

    fun setCamEnabled(on: Boolean) {
        localVideo.value?.setEnabled(on)
        executor.execute { runCatching { if (on) capturer?.startCapture(1280, 720, 30) else capturer?.stopCapture() } }
    }

    fun switchCamera(onDone: (Boolean) -> Unit) { capturer?.switchCamera(CameraSwitchCallback(onDone)) }

    /** Picks the audio output [r] (one of [routes]). */
    fun setRoute(r: String) {
        val am = audio ?: return
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        if (r == ROUTE_BLUETOOTH) runCatching { am.startBluetoothSco(); am.isBluetoothScoOn = true }
        else runCatching { am.stopBluetoothSco(); am.isBluetoothScoOn = false }
        am.isSpeakerphoneOn = r == ROUTE_SPEAKER
        route.value = r
    }

    private fun refreshRoutes(preferred: String) {
        val types = audio?.getDevices(AudioManager.GET_DEVICES_OUTPUTS).orEmpty().map { it.type }
        val wired = types.any { it == AudioDeviceInfo.TYPE_WIRED_HEADSET || it == AudioDeviceInfo.TYPE_WIRED_HEADPHONES }
        val bt = AudioDeviceInfo.TYPE_BLUETOOTH_SCO in types
        routes.value = listOfNotNull(if (wired) ROUTE_WIRED else ROUTE_EARPIECE, ROUTE_SPEAKER, ROUTE_BLUETOOTH.takeIf { bt })
        setRoute(if (bt) ROUTE_BLUETOOTH else if (wired) ROUTE_WIRED else preferred)
    }

    private fun cleanup() {
        runCatching { capturer?.stopCapture() }
        capturer?.dispose(); capturer = null
        textureHelper?.dispose(); textureHelper = null
        pcs.values.forEach { it.close() }; pcs.clear(); pc = null
        answered.clear()
        audioTrack = null
        localVideo.value = null
        remoteVideo.value = null
        connected = false
        reconnects = 0
        remoteCands = 0
        synchronized(localTypes) { localTypes.clear() }
        synchronized(pendingIce) { pendingIce.clear() }
        audio?.let { runCatching { it.isSpeakerphoneOn = false; it.mode = AudioManager.MODE_NORMAL } }
    }

    /** Ends the call from the other side's event [args] (hangup or reject) when it is this call's room. */
    private fun endedBy(args: Array<Any?>, rejected: Boolean) {
        val o = args.firstOrNull() as? JSONObject ?: return
        if (o.optString("roomId") != roomId) return
        roomId = null
        executor.execute(WebRtcTask(this, 0))
        if (rejected) listener?.onCallRejected() else listener?.onCallEnded()
    }

    /** Logs SDP results it is not waiting for. */
    inner class SimpleSdp : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription?) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(message: String?) { dbg("SDP create failed: $message") }
        override fun onSetFailure(message: String?) { dbg("SDP set failed: $message") }
    }

    companion object {
        /** A chat event: its JSON payload goes to the view model. */
        @JvmStatic
        fun handleEvent(manager: WebRtcManager, event: String, args: Array<Any?>) {
            manager.vm?.onSocketEvent(event, args.firstOrNull() as? JSONObject ?: JSONObject())
        }

        /** (Re)connected: chats and folders are reloaded, catching up on what was missed. */
        @JvmStatic
        fun onSocketConnect(manager: WebRtcManager, args: Array<Any?>) {
            SelrezoViewModel.reloadChatsAndFolders(manager.vm ?: return)
        }

        @JvmStatic
        fun onSocketDisconnect(manager: WebRtcManager, args: Array<Any?>) {
            Log.d("SelrezoSocket", "disconnected: ${args.firstOrNull()}")
        }

        @JvmStatic
        fun onSocketConnectError(manager: WebRtcManager, args: Array<Any?>) {
            Log.w("SelrezoSocket", "connect error: ${args.firstOrNull()}")
        }


        // ── Calls ──
        const val ROUTE_EARPIECE = "earpiece"
        const val ROUTE_SPEAKER = "speaker"
        const val ROUTE_WIRED = "wired"
        const val ROUTE_BLUETOOTH = "bluetooth"
        private const val MAX_RECONNECTS = 3
        private const val OPUS_KBPS = 32

        /** Latest microphone peak level, 0..1. */
        @Volatile @JvmStatic var micLevel = 0f

        @JvmStatic fun onRecordSamples(samples: JavaAudioDeviceModule.AudioSamples) {
            val d = samples.data
            var peak = 0
            for (i in 0 until d.size - 1 step 2) peak = maxOf(peak, Math.abs((d[i + 1].toInt() shl 8) or (d[i].toInt() and 0xff)))
            micLevel = peak / 32768f
        }

        @JvmStatic fun onOfferCreated(manager: WebRtcManager, pc: PeerConnection, sd: SessionDescription): Any = manager.setLocal(pc, sd)
        @JvmStatic fun onAnswerCreated(manager: WebRtcManager, pc: PeerConnection, sd: SessionDescription): Any = manager.setLocal(pc, sd)
        @JvmStatic fun onOffer(manager: WebRtcManager, args: Array<Any?>) = manager.setRemote(args, SessionDescription.Type.OFFER)
        @JvmStatic fun onAnswer(manager: WebRtcManager, args: Array<Any?>) = manager.setRemote(args, SessionDescription.Type.ANSWER)

        @JvmStatic fun onIceCandidate(manager: WebRtcManager, args: Array<Any?>) {
            val o = args.firstOrNull() as? JSONObject ?: return
            val c = o.optJSONObject("candidate") ?: return
            if (o.optString("roomId") != manager.roomId) return
            manager.remoteCands++
            val cand = IceCandidate(c.optString("sdpMid"), c.optInt("sdpMLineIndex"), c.optString("candidate"))
            val peer = o.optString("from")
            manager.executor.execute {
                val p = manager.pcs[peer]
                if (p?.remoteDescription != null) p.addIceCandidate(cand)
                else synchronized(manager.pendingIce) { manager.pendingIce.getOrPut(peer) { ArrayList() }.add(cand) }
            }
        }

        @JvmStatic fun onHangup(manager: WebRtcManager, args: Array<Any?>) = manager.endedBy(args, false)
        @JvmStatic fun onCallRejected(manager: WebRtcManager, args: Array<Any?>) = manager.endedBy(args, true)
        @JvmStatic fun runCleanup(manager: WebRtcManager) = manager.cleanup()

        /** ICE restart: on each dropped connection, the side that offered it offers again. */
        @JvmStatic fun runReconnect(manager: WebRtcManager) {
            for (p in manager.pcs.values) {
                val dropped = p.iceConnectionState() == PeerConnection.IceConnectionState.FAILED || p.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED
                if (dropped && p.localDescription?.type == SessionDescription.Type.OFFER) manager.createOffer(p, true)
            }
        }

        /** A retry on the media thread: the ICE restart follows [delayMs] later. */
        @JvmStatic fun runDelayed(delayMs: Long, manager: WebRtcManager) {
            manager.scheduler.schedule(WebRtcTask(manager, 1), delayMs, TimeUnit.MILLISECONDS)
        }

        /** Every 5 s while a call is up: a dropped connection starts a retry. */
        @JvmStatic fun runStatsCheck(manager: WebRtcManager) {
            if (manager.pc == null) return
            if (manager.pcs.values.any { it.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED }) manager.retry()
            manager.executor.schedule(WebRtcTask(manager, 2), 5, TimeUnit.SECONDS)
        }

        /** Opus line of the SDP: mono at [OPUS_KBPS] kbit/s with FEC. */
        @JvmStatic fun replaceMatch(m: MatchResult): CharSequence =
            if ("maxaveragebitrate" in m.value) m.value else m.value + ";maxaveragebitrate=${OPUS_KBPS * 1000};stereo=0"

        /** Video section of the SDP: a 1.5 Mbit/s cap after its m-line. */
        @JvmStatic fun rewriteMatch(m: MatchResult): CharSequence = m.value + "\r\nb=AS:1500"

        private fun mungeSdp(sdp: String): String = Regex("a=fmtp:111 [^\r\n]*").replace(sdp) { replaceMatch(it) }
            .let { s -> if ("b=AS:" in s) s else Regex("m=video [^\r\n]*").replace(s) { rewriteMatch(it) } }
    }
}

/** Runs the connection-time steps posted by [PeerObserver] through [WebRtcTask] kinds 3 to 5. */
object PeerConnectionSteps {
    @JvmStatic fun runSwitchToVideoMode(manager: WebRtcManager) = manager.switchToVideoMode()
    @JvmStatic fun dumpPairsIfDisconnected(manager: WebRtcManager) { if (!manager.connected && manager.pc != null) manager.dumpPairs() }
    @JvmStatic fun applyMediaSettings(manager: WebRtcManager) { manager.applyAudioBitrate(); manager.applyVideoQuality() }
}

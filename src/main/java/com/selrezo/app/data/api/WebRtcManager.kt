package com.selrezo.app.data.api

import android.content.Context
import android.util.Log
import com.selrezo.app.viewmodel.SelrezoViewModel
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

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

    companion object {
        /** A chat event: its JSON payload goes to the view model. */
        @JvmStatic
        fun handleEvent(manager: WebRtcManager, event: String, args: Array<Any?>) {
            manager.vm?.onSocketEvent(event, args.firstOrNull() as? JSONObject ?: JSONObject())
        }

        /** (Re)connected: chats and folders are reloaded, catching up on what was missed. */
        @JvmStatic
        fun onSocketConnect(manager: WebRtcManager, args: Array<Any?>) {
            val vm = manager.vm ?: return
            vm.launchIO { vm.loadChats(); vm.loadFolders() }
        }

        @JvmStatic
        fun onSocketDisconnect(manager: WebRtcManager, args: Array<Any?>) {
            Log.d("SelrezoSocket", "disconnected: ${args.firstOrNull()}")
        }

        @JvmStatic
        fun onSocketConnectError(manager: WebRtcManager, args: Array<Any?>) {
            Log.w("SelrezoSocket", "connect error: ${args.firstOrNull()}")
        }
    }
}

/*
 * Keeps a socket.io connection open from a foreground service so that incoming calls, call
 * cancellations and new messages reach the user as notifications while the app is closed or in the
 * background. Startup goes start() → onCreate (channels, then the foreground notification) →
 * onStartCommand → connect(), which registers one listener per socket event and then connects. The
 * companion's handle* functions act on the service instance: they read and update its fields
 * ringingRoom, ringingName, socketToken and mutedChats and call its private notification builders.
 * The muted-chat set is refreshed on ioExecutor after each connect and is read from the socket
 * callbacks, so every access to it is synchronized on the set.
 */
package com.selrezo.app.service

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import com.selrezo.app.MainActivity
import com.selrezo.app.R
import com.selrezo.app.data.api.SelrezoApiClient
import com.selrezo.app.e2e.E2E
import com.selrezo.app.e2e.E2ECore
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Фоновый foreground-сервис: держит socket-соединение, чтобы входящие
 * звонки и сообщения приходили, пока приложение закрыто или в фоне.
 *
 * Постоянное уведомление — "Selrezo на связи" (канал selrezo_bg).
 */
class SelrezoConnectionService : Service() {

    private var socket: Socket? = null
    /**
     * Token the current socket was built with; connect() compares it with the stored token to
     * decide whether the socket can be reused.
     */
    private var socketToken: String? = null
    /**
     * Single thread, so successive loadMuted requests run one after another and never overlap.
     */
    private val ioExecutor = Executors.newSingleThreadExecutor()
    /**
     * Chat ids the user has muted; incoming messages for these chats get no notification.
     */
    private val mutedChats = HashSet<String>()
    // Активный входящий звонок — чтобы по call:cancelled убрать полноэкранное.
    private var ringingRoom: String? = null
    private var ringingName: String = ""
    /**
     * Subject of the stored token, decoded once on first use; stays "" if the token is missing or
     * cannot be parsed.
     */
    private val myId: String by lazy { jwtSub(token(this) ?: "") }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channels must exist before the foreground notification below is posted to
        // CH_SERVICE.
        ensureChannels()

        // Минимальное foreground-уведомление — только "Selrezo на связи".
        val base = NotificationCompat.Builder(this, CH_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Selrezo на связи")
            .setContentText("Звонки и сообщения приходят, даже когда приложение закрыто")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(activityPi(Intent(this, MainActivity::class.java), 1))
        val notification = base.build()
        // API 34+ требует указать тип foreground-сервиса.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIF_SERVICE, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(NOTIF_SERVICE, notification)
        }
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, with a null intent,
     * which falls through to connect().
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_DECLINE -> {
                // Отклонить входящий звонок прямо с полноэкранного уведомления.
                intent.getStringExtra("roomId")?.let {
                    // The decline is sent only if the intent carries a roomId and a socket exists;
                    // the ringing notification is cleared either way.
                    socket?.emit("call:decline", JSONObject().put("roomId", it))
                }
                stopRinging()
                // Returns without calling connect(), so a decline never rebuilds the socket.
                return START_STICKY
            }
        }
        connect()
        return START_STICKY
    }

    override fun onDestroy() {
        // Listeners are removed before disconnecting so no handler fires on the destroyed service;
        // errors from either call are swallowed.
        socket?.runCatching { off(); disconnect() }
        socket = null
        stopRinging()
        ioExecutor.shutdown()
        super.onDestroy()
    }

    private fun stopRinging() {
        // Clearing the room makes any later call:cancelled for it a no-op in handleCallCancelled.
        ringingRoom = null
        cancelCallNotification(this)
    }

    // ---------------- Socket ----------------

    private fun connect() {
        val token = token(this)
        // Without a token there is nothing to authenticate with, so the service stops itself.
        if (token.isNullOrBlank()) {
            stopSelf()
            return
        }
        // Same token and an existing socket: reuse it, reconnecting only if it is currently down,
        // so repeated start commands do not open duplicate connections.
        if (socket != null && socketToken == token) {
            if (socket?.connected() != true) socket?.connect()
            return
        }
        socket?.runCatching { off(); disconnect() }
        socketToken = token

        // Reconnection backs off from 2 s up to 30 s and the connect timeout is 20 s; the auth
        // payload carries the token plus a "bg" flag.
        val opts = IO.Options.builder()
            .setTransports(arrayOf("websocket", "polling"))
            .setReconnection(true)
            .setReconnectionDelay(2000)
            .setReconnectionDelayMax(30000)
            .setTimeout(20000)
            .setAuth(mapOf("token" to token, "bg" to "1"))
            .build()
        // The socket lives at the root of the app's API base setting.
        val s = IO.socket(apiBase(this).removeSuffix("/api"), opts)
        // Every handler is registered before connect() below, so no early event is missed. Each
        // listener gets the service and an integer code.
        s.on(Socket.EVENT_CONNECT, com.selrezo.app.data.api.SocketEventListener(this, 1, Socket.EVENT_CONNECT))
        s.on(Socket.EVENT_CONNECT_ERROR, SocketEventListener(this, 0))
        s.on("call:incoming", SocketEventListener(this, 1))
        s.on("call:cancelled", SocketEventListener(this, 2))
        s.on("message:new", SocketEventListener(this, 3))
        s.on("session:terminated", SocketEventListener(this, 4))
        socket = s
        s.connect()
    }

    // ---------------- Уведомления ----------------

    private fun ensureChannels() {
        // Recreating a channel with an existing id does not change its sound, vibration or
        // importance, because Android keeps those settings once the channel exists; only the name
        // and description are updated.
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(
            NotificationChannel(CH_SERVICE, "Фоновая связь", NotificationManager.IMPORTANCE_MIN).apply {
                description = "Нужна, чтобы звонки приходили, когда приложение закрыто. Можно скрыть это уведомление в настройках канала."
                setShowBadge(false)
            }
        )
        // Канал входящих звонков — со звуком рингтона и вибрацией.
        nm.createNotificationChannel(
            NotificationChannel(CH_CALLS, "Входящие звонки", NotificationManager.IMPORTANCE_HIGH).apply {
                setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                enableVibration(true)
                // Pattern in milliseconds: no delay, 800 on, 600 off, 800 on, 600 off.
                vibrationPattern = longArrayOf(0, 800, 600, 800, 600)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
        )
        nm.createNotificationChannel(
            NotificationChannel(CH_MESSAGES, "Сообщения", NotificationManager.IMPORTANCE_HIGH)
        )
    }

    /**
     * Takes the second dot-separated segment (the JWT payload), decodes it as unpadded URL-safe
     * Base64 and reads "sub". For example, "h.p.s" decodes "p". A token without a dot throws on
     * the index, and that yields "".
     */
    private fun jwtSub(t: String): String = runCatching {
        val p = t.split(".")[1]
        val bytes = android.util.Base64.decode(p, android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP)
        org.json.JSONObject(String(bytes, Charsets.UTF_8)).optString("sub")
    }.getOrElse { "" }

    /**
     * Fetches the chat list with the bearer token, 15 s connect and read timeouts each. The set is
     * replaced only on HTTP 200; any other status or any exception leaves the previous set as it
     * was.
     */
    private fun loadMuted(token: String) {
        runCatching {
            val url = java.net.URL(apiBase(this) + "/chats")
            val conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = 15000
                readTimeout = 15000
            }
            try { if (conn.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                val arr = org.json.JSONArray(conn.inputStream.bufferedReader(Charsets.UTF_8).readText())
                synchronized(mutedChats) {
                    mutedChats.clear()
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        // Entries that are not objects, or lack a true "muted" field, are skipped.
                        if (o.optBoolean("muted")) mutedChats.add(o.optString("id"))
                    }
                }
            } } finally { conn.disconnect() }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same request
     * code, so callers pass distinct codes for distinct targets. FLAG_IMMUTABLE satisfies the
     * mutability flag Android 12+ requires.
     */
    private fun activityPi(i: Intent, req: Int): PendingIntent {
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(
            this, req,
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            flags
        )
    }

    private fun showIncomingCall(roomId: String, chatId: String, fromName: String, video: Boolean) {
        // Remembered so call:cancelled can match this room and name the caller in the missed-call
        // notice.
        ringingRoom = roomId
        ringingName = fromName
        // Полноэкранное уведомление: контакт + кнопки "Принять" / "Отклонить".
        val fullIntent = Intent(this, MainActivity::class.java).setAction(ACTION_INCOMING)
            .putExtra("roomId", roomId).putExtra("chatId", chatId)
            .putExtra("fromName", fromName).putExtra("video", video)
            .putExtra("ts", System.currentTimeMillis())
        // Request codes 10, 11 and 12 keep the full-screen, accept and decline intents from
        // overwriting one another.
        val fullPi = activityPi(fullIntent, 10)

        val acceptIntent = Intent(this, MainActivity::class.java).setAction(ACTION_ACCEPT)
            .putExtra("roomId", roomId).putExtra("chatId", chatId)
            .putExtra("fromName", fromName).putExtra("video", video)
            .putExtra("ts", System.currentTimeMillis())
        val acceptPi = activityPi(acceptIntent, 11)
        val declineIntent = Intent(this, CallActionReceiver::class.java)
            .setAction(ACTION_DECLINE).putExtra("roomId", roomId)
        val declinePi = PendingIntent.getBroadcast(
            this, 12, declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Person needs a non-blank name, so a blank caller becomes "Selrezo"; the title falls back
        // to a generic label instead.
        val caller = fromName.ifBlank { "Selrezo" }
        val person = Person.Builder().setName(caller).build()
        val b = NotificationCompat.Builder(this, CH_CALLS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(fromName.ifBlank { "Входящий звонок" })
            .setContentText(
                if (video) "Входящий видеозвонок Selrezo"
                else "Входящий аудиозвонок Selrezo"
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(false)
            .setOngoing(true)
            .setTimeoutAfter(45_000)
            .setFullScreenIntent(fullPi, true)
            .setContentIntent(fullPi)
            .setStyle(
                NotificationCompat.CallStyle.forIncomingCall(person, declinePi, acceptPi)
                    .setIsVideo(video)
            )

        val notif = b.build()
        // FLAG_INSISTENT repeats the channel's ringtone until the notification is cancelled or
        // times out.
        notif.flags = notif.flags or Notification.FLAG_INSISTENT
        val nm = getSystemService(NotificationManager::class.java)!!
        // A fixed id, so a second incoming call replaces the first notification.
        nm.notify(NOTIF_CALL, notif)
    }

    private fun showMessage(m: JSONObject) {
        val chatId = m.optString("chatId")
        val sender = m.optString("senderName").ifBlank { "Selrezo" }
        // Зашифрованный контент (E2E) — пробуем расшифровать.
        val enc = m.optString("content")
        if (E2ECore.isEncrypted(enc)) {
            // Any failure here is swallowed. The text below is read from m again after this call,
            // and content that is still encrypted produces a placeholder.
            runCatching {
                val api = SelrezoApiClient(applicationContext)
                E2E(applicationContext, api).decryptSocket(m)
            }
        }
        val type = m.optString("type", "text")
        val baseText = when (type) {
            "image" -> "📷 Фото"
            "video" -> "🎬 Видео"
            "voice", "audio" -> "🎤 Голосовое сообщение"
            "file" -> "📎 Файл"
            "location" -> "📍 Геопозиция"
            "poll" -> "📊 Опрос"
            "text" -> {
                val c = m.optString("content")
                // Blank, still-encrypted, or lock-prefixed text is never shown verbatim.
                if (c.isBlank() || E2ECore.isEncrypted(c) || c.startsWith("🔒"))
                    "🔒 Новое сообщение" else c
            }
            else -> "Новое сообщение"
        }
        // Caps the preview at 300 characters, both for the collapsed text and the expanded style.
        val text = baseText.take(300)

        val tapIntent = Intent(this, MainActivity::class.java)
            .setAction(ACTION_OPEN_CHAT).putExtra("chatId", chatId)
        val notif = NotificationCompat.Builder(this, CH_MESSAGES)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(sender)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setGroup("chat_$chatId")
            .setContentIntent(activityPi(tapIntent, chatId.hashCode()))
            .build()
        // Notification id and request code are chatId.hashCode(), so a newer message replaces the
        // previous one from the same chat. An empty chatId hashes to 0.
        getSystemService(NotificationManager::class.java)!!.notify(chatId.hashCode(), notif)
    }

    private fun showMissedCall(name: String) {
        val notif = NotificationCompat.Builder(this, CH_MESSAGES)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Пропущенный звонок")
            .setContentText(name.ifBlank { "Кто-то звонил вам в Selrezo" })
            .setAutoCancel(true)
            .setContentIntent(activityPi(Intent(this, MainActivity::class.java), 13))
            .build()
        // Hashing the current millis gives each missed call its own id, so earlier ones are not
        // replaced.
        getSystemService(NotificationManager::class.java)!!
            .notify("missed${System.currentTimeMillis()}".hashCode(), notif)
    }

    companion object {
        private const val TAG = "SelrezoBg"
        const val CH_SERVICE = "selrezo_bg"
        const val CH_CALLS = "selrezo_incoming_calls"
        const val CH_MESSAGES = "selrezo_messages_bg"
        const val NOTIF_SERVICE = 7001
        const val NOTIF_CALL = 7002
        const val ACTION_OPEN_CHAT = "com.selrezo.app.OPEN_CHAT"
        const val ACTION_INCOMING = "com.selrezo.app.INCOMING_CALL"
        const val ACTION_ACCEPT = "com.selrezo.app.ACCEPT_CALL"
        const val ACTION_DECLINE = "com.selrezo.app.DECLINE_CALL"

        /** The app's API base setting (SharedPreferences selrezo_prefs `api_base`), without a trailing slash. */
        internal fun apiBase(ctx: Context): String = SelrezoApiClient(ctx).baseUrl

        @JvmStatic fun handleConnect(service: SelrezoConnectionService, event: String, args: Array<Any?>) {
            Log.d(TAG, "bg $event")
            // The muted list is reloaded on every connect, including automatic reconnects, using
            // the token the socket was built with.
            val token = service.socketToken ?: return
            service.ioExecutor.execute { service.loadMuted(token) }
        }

        @JvmStatic fun handleConnectError(service: SelrezoConnectionService, args: Array<Any?>) {
            val msg = args.firstOrNull()?.toString() ?: ""
            Log.w(TAG, "bg connect error: $msg")
            // Ошибка авторизации — сессия недействительна, сервис не нужен.
            if (msg.contains("auth") || msg.contains("unauthor") || msg.contains("session")) {
                service.stopSelf()
            }
        }

        @JvmStatic fun handleCallIncoming(service: SelrezoConnectionService, args: Array<Any?>) {
            val o = args.firstOrNull() as? JSONObject ?: return
            // While the app is in the foreground, no call notification is posted here.
            if (AppState.foreground) return
            service.showIncomingCall(
                o.optString("roomId"),
                o.optString("chatId"),
                o.optString("fromName"),
                o.optString("kind") == "video"
            )
        }

        @JvmStatic fun handleCallCancelled(service: SelrezoConnectionService, args: Array<Any?>) {
            val o = args.firstOrNull() as? JSONObject ?: return
            // optString never returns null, so when nothing is ringing (ringingRoom null) the
            // comparison is false and the event is ignored.
            if (o.optString("roomId") == service.ringingRoom) {
                // Read before stopRinging so the missed-call notice can name the caller.
                val name = service.ringingName
                service.stopRinging()
                if (!AppState.foreground) service.showMissedCall(name)
            }
        }

        @JvmStatic fun handleMessageNew(service: SelrezoConnectionService, args: Array<Any?>) {
            val o = args.firstOrNull() as? JSONObject ?: return
            if (AppState.foreground) return
            val muted = synchronized(service.mutedChats) { service.mutedChats.contains(o.optString("chatId")) }
            // Messages sent by the user's own account and messages in muted chats are dropped.
            if (o.optString("senderId") != service.myId && !muted) service.showMessage(o)
        }

        @JvmStatic fun handleSessionTerminated(service: SelrezoConnectionService, args: Array<Any?>) = service.stopSelf()

        /**
         * Reads auth_token from the selrezo_prefs SharedPreferences; null if it was never stored.
         */
        internal fun token(ctx: Context): String? =
            ctx.getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE)
                .getString("auth_token", null)

        fun cancelCallNotification(ctx: Context) {
            ctx.getSystemService(NotificationManager::class.java)!!.cancel(NOTIF_CALL)
        }

        /** Запускает фоновый сервис, если пользователь авторизован. */
        fun start(ctx: Context) {
            // Nothing is started when no token is stored, matching connect(), which would stop the
            // service at once.
            if (token(ctx).isNullOrBlank()) return
            runCatching {
                // Newer Android versions can refuse a foreground-service start while the app is in
                // the background; such failures are logged instead of thrown.
                ContextCompat.startForegroundService(ctx, Intent(ctx, SelrezoConnectionService::class.java))
            }.onFailure { Log.w(TAG, "start failed: ${it.message}") }
        }

        /** Останавливает фоновый сервис. */
        fun stop(ctx: Context) {
            runCatching {
                // Any exception from stopService is swallowed.
                ctx.stopService(Intent(ctx, SelrezoConnectionService::class.java))
            }
        }
    }
}

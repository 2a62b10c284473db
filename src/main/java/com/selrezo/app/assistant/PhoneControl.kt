/*
 * Runs assistant commands given as JSON objects, choosing the action by the op string and
 * returning whether it took effect. Some ops call a system service directly (camera torch, audio,
 * notification policy). Others start a clock or settings activity through start. Separately,
 * watchBattery registers a single receiver that speaks low-battery warnings through the say
 * callback and keeps lastWarn as shared state. deviceJson returns a snapshot of battery, volume
 * and ringer mode.
 */
package com.selrezo.app.assistant

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.provider.AlarmClock
import android.provider.Settings
import android.util.Log
import com.selrezo.app.ui.theme.SfyI18n
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tizim effektlarini to'g'ridan-to'g'ri bajarish vositalari. Har buyruq xatosi
 * ushlanadi va log qilinadi, natija — false.
 */
object PhoneControl {
    private const val TAG = "SelrezoPhone"

    fun run(ctx: Context, o: JSONObject): Boolean = try {
        // A missing op reads as an empty string and, like any unknown op, falls to else and
        // returns false.
        when (o.optString("op")) {
            "torch" -> torch(ctx, o.optBoolean("on", true))
            "volume" -> volume(ctx, o)
            "alarm" -> {
                // Missing h or m default to 0, which gives a 00:00 alarm, and a blank label is
                // replaced by a fixed default.
                ctx.start(Intent(AlarmClock.ACTION_SET_ALARM)
                    .putExtra(AlarmClock.EXTRA_HOUR, o.optInt("h"))
                    .putExtra(AlarmClock.EXTRA_MINUTES, o.optInt("m"))
                    .putExtra(AlarmClock.EXTRA_MESSAGE, o.optString("label").ifBlank { "Сафия" })
                    .putExtra(AlarmClock.EXTRA_SKIP_UI, true))
                true
            }
            "timer" -> {
                ctx.start(Intent(AlarmClock.ACTION_SET_TIMER)
                    .putExtra(AlarmClock.EXTRA_LENGTH, o.optInt("sec"))
                    .putExtra(AlarmClock.EXTRA_MESSAGE, o.optString("label").ifBlank { "Сафия" })
                    .putExtra(AlarmClock.EXTRA_SKIP_UI, true))
                true
            }
            "alarms" -> { ctx.start(Intent(AlarmClock.ACTION_SHOW_ALARMS)); true }
            "dnd" -> dnd(ctx, o.optBoolean("on", true))
            "panel" -> panel(ctx, o.optString("which"))
            "open_app" -> openApp(ctx, o.optString("name"), o.optJSONArray("pkgs"))
            else -> false
        }
    } catch (e: Exception) {
        Log.w(TAG, "op ${o.optString("op")}: ${e.message}"); false
    }

    private fun torch(ctx: Context, on: Boolean): Boolean {
        val cm = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Picks the first camera whose flash-availability key is true. A null key counts as no
        // flash, and with no such camera the op returns false.
        val id = cm.cameraIdList.firstOrNull {
            cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        } ?: return false
        cm.setTorchMode(id, on)
        return true
    }

    private fun volume(ctx: Context, c: JSONObject): Boolean {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val cur = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        // mute takes priority over level, and level over delta. level is a percentage rounded to
        // stream steps: with max 15, level 50 gives (750 + 50) / 100 = 8.
        when {
            c.optBoolean("mute") -> am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
            c.has("level") -> am.setStreamVolume(AudioManager.STREAM_MUSIC,
                (c.optInt("level").coerceIn(0, 100) * max + 50) / 100, AudioManager.FLAG_SHOW_UI)
            else -> {
                // delta is a percentage truncated toward zero: with max 15, delta 10 gives 1 step,
                // 5 gives 0 and -10 gives -1. A command with none of these fields re-applies the
                // current volume.
                val d = c.optInt("delta") * max / 100
                am.setStreamVolume(AudioManager.STREAM_MUSIC, (cur + d).coerceIn(0, max), AudioManager.FLAG_SHOW_UI)
            }
        }
        if (c.optBoolean("mute")) { // sukunat → qo'ng'iroq ham tebranish rejimiga
            // A failure to change the ringer mode is swallowed, so the op still returns true after
            // the volume change.
            try { am.ringerMode = AudioManager.RINGER_MODE_VIBRATE } catch (e: Throwable) { /* e'tiborsiz */ }
        }
        // unmute is checked separately from the branch above. On its own it only restores the
        // normal ringer and leaves the volume as it was.
        if (c.optBoolean("unmute")) { // oddiy qo'ng'iroq rejimiga qaytarish
            try { am.ringerMode = AudioManager.RINGER_MODE_NORMAL } catch (e: Throwable) { /* e'tiborsiz */ }
        }
        return true
    }

    /** O'rnatilgan ilovani berilgan paketlar yoki nomi bo'yicha (aniq, qism, teskari qism
     *  mosligi) topib, launch-intent'ini ishga tushiradi. */
    private fun openApp(ctx: Context, name: String, pkgs: JSONArray?): Boolean {
        val pm = ctx.packageManager
        // Explicit package names are tried in order, and the first one that has a launch intent is
        // started.
        if (pkgs != null) for (i in 0 until pkgs.length()) {
            pm.getLaunchIntentForPackage(pkgs.optString(i))?.also { ctx.start(it); return true }
        }
        val target = name.lowercase().trim().takeIf { it.isNotBlank() } ?: return false
        val q = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = pm.queryIntentActivities(q, 0)
        // Three passes over launcher activities: exact label, label containing the target, then
        // target containing the label. For example, target "open camera" matches label "camera"
        // only in the third pass.
        val match = apps.firstOrNull { it.loadLabel(pm).toString().lowercase() == target }
            ?: apps.firstOrNull { it.loadLabel(pm).toString().lowercase().contains(target) }
            ?: apps.firstOrNull { info ->
                val ln = info.loadLabel(pm).toString().lowercase()
                // Labels shorter than three characters are left out of the reverse pass, since a
                // short label would be contained in many targets.
                target.contains(ln) && info.loadLabel(pm).length >= 3
            }
            ?: return false
        val pkg = match.activityInfo.packageName
        return pm.getLaunchIntentForPackage(pkg)?.also { ctx.start(it) } != null
    }

    /** DND'ni to'g'ridan-to'g'ri yoqib-o'chiradi (yoqilganda — faqat muhim bildirishnomalar). */
    private fun dnd(ctx: Context, on: Boolean): Boolean {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Without notification-policy access, the settings screen for granting it is opened and
        // false tells the caller the filter was not changed.
        if (!nm.isNotificationPolicyAccessGranted) {
            // Ruxsat yo'q — ruxsat sozlamasi oynasini ochaman.
            ctx.start(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
            return false
        }
        nm.setInterruptionFilter(if (on) NotificationManager.INTERRUPTION_FILTER_PRIORITY
        else NotificationManager.INTERRUPTION_FILTER_ALL)
        return true
    }

    /** Tizim sozlamalari panelini (yoki eski versiyalarda sozlama sahifasini) ochadi. */
    private fun panel(ctx: Context, which: String): Boolean {
        // From API 29, wifi, internet and volume open floating panels. Unrecognised names fall
        // back to the main settings screen.
        val action = when (which) {
            "wifi" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Settings.Panel.ACTION_WIFI
            else Settings.ACTION_WIFI_SETTINGS
            "bluetooth" -> Settings.ACTION_BLUETOOTH_SETTINGS
            "internet" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Settings.Panel.ACTION_INTERNET_CONNECTIVITY
            else Settings.ACTION_WIRELESS_SETTINGS
            "location" -> Settings.ACTION_LOCATION_SOURCE_SETTINGS
            "display", "brightness" -> Settings.ACTION_DISPLAY_SETTINGS
            "volume" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Settings.Panel.ACTION_VOLUME
            else Settings.ACTION_SOUND_SETTINGS
            "battery" -> Intent.ACTION_POWER_USAGE_SUMMARY
            else -> Settings.ACTION_SETTINGS
        }
        ctx.start(Intent(action)); return true
    }

    /**
     * The new-task flag is needed because ctx may be a non-activity context, which startActivity
     * requires it for.
     */
    private fun Context.start(i: Intent) { startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }

    // Batareya ogohlantirishi takrorlanmasligi uchun oxirgi ogohlantirilgan chegara.
    var lastWarn = 101

    /** Batareya kuzatuvchisi faqat bir marta ro'yxatdan o'tkaziladi. */
    private var registered = false
    fun watchBattery(ctx: Context, say: (String) -> Unit) {
        // registered is never cleared, so later calls are ignored, including calls with a
        // different say.
        if (registered) return; registered = true // takror ro'yxatdan o'tkazmaslik
        // The battery broadcast is sticky, so registering on the application context delivers the
        // current status at once.
        ctx.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                val level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // max(1, scale) avoids division by zero. A missing level of -1 gives a negative
                // percentage, which never warns.
                val pct = level * 100 / max(1, scale)
                val charging = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                if (!charging && pct in 0..20) {
                    // Warns once per threshold. Starting from lastWarn 101, 20% gives mark 20 and
                    // warns. From 19% to 11% it stays silent, since 20 is not below 20. At 10% it
                    // warns again, then stays silent until charging resets lastWarn.
                    val mark = when { pct <= 10 -> 10; else -> 20 }
                    if (mark < lastWarn) {
                        lastWarn = mark
                        // Any language other than tg or en gets the Russian text.
                        say(when (SfyI18n.lang) {
                            "tg" -> "Заряди батарея $pct фоиз. Пуркунакро пайваст кунед."
                            "en" -> "Battery at $pct percent. Please plug in the charger."
                            else -> "Заряд батареи $pct процентов. Подключите зарядку."
                        })
                    }
                } else if (charging) lastWarn = 101 // zaryadka ulansa — keyingi tushishda qayta ogohlantir
            }
        }, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun deviceJson(ctx: Context): JSONObject {
        val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val pct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val charging = bm.isCharging
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume is scaled to 0-100 with truncation, so 7 of 15 gives 700 / 15 = 46. ringer is the
        // raw AudioManager ringer-mode constant.
        val vol = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
            max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        return JSONObject().put("battery", pct).put("charging", charging)
            .put("volume", vol).put("ringer", am.ringerMode)
    }
}

package com.selrezo.app.data.api

import android.util.Log

/** The app's log: errors and warnings go to logcat, errors marked with the backend they concern. */
object AppLog {
    @Volatile private var apiBase = ""

    /** Called when a session starts (token set), so later entries name the backend in use. */
    fun install(apiBase: String, token: String) { this.apiBase = apiBase }

    fun error(tag: String, op: String, detail: String) { Log.e(tag, "$op: $detail ($apiBase)") }

    fun log(prefix: String, msg: String?, tag: String) { Log.w(tag, prefix + msg) }
}

package com.selrezo.app.service

/** Whether MainActivity is on screen; the background service then leaves calls and messages to the app. */
object AppState {
    @Volatile var foreground = false
}

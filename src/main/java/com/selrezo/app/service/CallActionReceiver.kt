package com.selrezo.app.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** "Отклонить" on the incoming-call notification: the background service sends call:decline. */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SelrezoConnectionService.ACTION_DECLINE) return
        context.startService(Intent(context, SelrezoConnectionService::class.java).setAction(intent.action)
            .putExtra("roomId", intent.getStringExtra("roomId")))
    }
}

/*
 * Hands each mic-button press, with the view model, chat, permission launcher, haptics and shared
 * recording state, to handleMicPress, which starts, stops or cancels the voice recording.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

// --- Hold-to-record mic handler ----------------------------------------------------
// Routes every press on the mic button to handleMicPress.
internal suspend fun PointerInputScope.detectMicPress(vm: SelrezoViewModel, chat: Chat, ctx: Context, micLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>, haptic: androidx.compose.ui.hapticfeedback.HapticFeedback, isRecording: MutableState<Boolean>, recordSecs: MutableState<Int>) {
    // onPress supplies the PressGestureScope that handleMicPress needs for tryAwaitRelease; no
    // onTap or onLongPress is given, so every outcome comes from that callback.
    detectTapGestures(
        onPress = { handleMicPress(vm, chat, ctx, micLauncher, haptic, isRecording, recordSecs) }
    )
}

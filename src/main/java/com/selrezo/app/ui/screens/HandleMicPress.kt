package com.selrezo.app.ui.screens

import android.Manifest
import android.content.Context
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.core.content.PermissionChecker
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * Mic press handler. While a recording is running, a press released in place stops it. Otherwise the
 * press starts a recording: a hold of at least 500 ms released in place stops it, a slide-away release
 * cancels it, and a shorter tap leaves it running until the next press.
 */
internal suspend fun PressGestureScope.handleMicPress(vm: SelrezoViewModel, chat: Chat, ctx: Context, micLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>, haptic: androidx.compose.ui.hapticfeedback.HapticFeedback, isRecording: MutableState<Boolean>, recordSecs: MutableState<Int>) {
            if (isRecording.value) {
                // Recording is already in progress: a press released in place stops it.
                val kept = tryAwaitRelease()
                // A slide-away release here does nothing, so the running recording keeps going.
                if (kept) {
                    vm.stopVoiceRecording(chat.id)
                    isRecording.value = false
                    recordSecs.value = 0
                }
                return
            }
            // Without RECORD_AUDIO, this press only asks for it and returns. Recording never
            // starts on this press, so the user must press again after granting.
            if (PermissionChecker.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                micLauncher.launch(Manifest.permission.RECORD_AUDIO)
                return
            }
            // If the view model refuses to start, the UI state and haptic are left unchanged.
            if (!vm.startVoiceRecording()) return
            isRecording.value = true
            recordSecs.value = 0
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // Timing starts once the recording is running. A 600 ms hold then stops it, while a
            // 300 ms tap keeps it recording.
            val down = System.currentTimeMillis()
            val kept = tryAwaitRelease()   // true = finger lifted in place, false = dragged away (cancel)
            val held = System.currentTimeMillis() - down
            if (!kept) {
                // A slide-away release cancels the recording started just now.
                vm.cancelVoiceRecording()
                isRecording.value = false; recordSecs.value = 0
            } else if (held >= 500L) {
                // Held then lifted in place: stop recording.
                vm.stopVoiceRecording(chat.id)
                isRecording.value = false; recordSecs.value = 0
            }
            // A quick tap (< 500 ms) leaves the recording running; the next press stops it.
}

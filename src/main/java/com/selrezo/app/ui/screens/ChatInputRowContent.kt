/*
 * Draws the chat composer row: an attach toggle, a text field bound to the chat's draft, an
 * optional video button, and either a send button or a press-and-hold voice button. Text edits and
 * sends go through ChatInputActions, while the voice button talks to the view model directly.
 * Whether the draft is blank decides which trailing control appears. Holding the voice button
 * checks the microphone permission and starts recording on the view model. While the finger is
 * down, elapsed seconds go into recordSecs. On release, a clip held between 0.8 and 60 seconds is
 * sent from a background coroutine. isRecording, recordSecs and attachOpen are caller-owned
 * states, so other UI sees the same values.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.glass
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.ui.theme.SelrezoColors
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Composer
internal class ChatInputRowContent(
  private val chat: Chat, private val vm: SelrezoViewModel, private val ctx: Context,
  private val startCapture: () -> Unit,
  private val camPermVid: ManagedActivityResultLauncher<String, Boolean>,
  private val micLauncher: ManagedActivityResultLauncher<String, Boolean>,
  private val attachOpen: MutableState<Boolean>, private val st: State<UiState>,
  private val isRecording: MutableState<Boolean>, private val recordSecs: MutableState<Int>
) : @Composable () -> Unit {
  @Composable override fun invoke() {
    // Property delegation reads and writes the caller's attachOpen state, so the toggle below
    // changes it for every reader.
    var attachOpen by attachOpen
    Row(
      Modifier.fillMaxWidth().navigationBarsPadding().padding(start = 10.dp, end = 10.dp, top = 4.dp, bottom = 10.dp).glass(RoundedCornerShape(30.dp), true).padding(4.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      IconButton(onClick = { attachOpen = !attachOpen }) {
        Icon(Icons.Filled.AttachFile, "Вложение", tint = Cap.Gold)
      }
      // The field shows chat.draft rather than local state, so typed text appears only after a
      // chat with the updated draft is passed back into this class.
      OutlinedTextField(
        value = chat.draft,
        onValueChange = { value -> ChatInputActions.onDraftChange(vm, chat, value) },
        modifier = Modifier.weight(1f),
        shape = RoundedCornerShape(22.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent, cursorColor = Cap.Gold),
        placeholder = { Text("Message…") },
        maxLines = 5
      )
      Spacer(Modifier.width(6.dp))
      // A whitespace-only draft counts as blank, so "  " still shows the camera button; it hides
      // while recording.
      val showCam = chat.draft.isBlank() && !isRecording.value
      if (showCam) IconButton(onClick = { ChatInputActions.onAttachAction(ctx, startCapture, camPermVid) }) { Icon(Icons.Rounded.Videocam, null) }

      // Send and voice are exclusive: any non-blank draft swaps the voice button for the send
      // button.
      val send = chat.draft.isNotBlank()
      val recording = isRecording.value
      if (send) {
        FloatingActionButton(
          onClick = { ChatInputActions.sendDraft(vm, chat) },
          modifier = Modifier.size(44.dp), shape = CircleShape,
          containerColor = Cap.Gold
        ) { Icon(Icons.Rounded.ArrowUpward, contentDescription = "Send", tint = Color(0xFF1A1230), modifier = Modifier.size(22.dp)) }
      } else {
        val haptic = LocalHapticFeedback.current
        // The button grows from 44dp to 52dp while recording; its background is red when
        // recording, a gradient for AI chats, and violet otherwise.
        val micSize = if (recording) 52.dp else 44.dp
        Box(
          Modifier.size(micSize).clip(CircleShape).background(if (recording) androidx.compose.ui.graphics.SolidColor(SC.Red) else if (chat.type == ChatType.AI) Brush.linearGradient(SelrezoColors.GradientAI) else androidx.compose.ui.graphics.SolidColor(SC.Violet)).pointerInput(chat.id) {
            // Without RECORD_AUDIO this press only requests the permission and records nothing, so
            // the user must press again after granting. If startVoiceRecording returns false, the
            // states stay untouched.
            detectTapGestures(
              onPress = {
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { micLauncher.launch(Manifest.permission.RECORD_AUDIO); return@detectTapGestures }
                if (!vm.startVoiceRecording()) return@detectTapGestures
                isRecording.value = true; recordSecs.value = 0
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                val start = System.currentTimeMillis()
                val ticker = CoroutineScope(Dispatchers.Main).launch {
                  // Polls every 500ms and stores whole seconds: 1700ms elapsed gives 1. The loop
                  // stops once isRecording turns false.
                  while (isRecording.value) { delay(500); recordSecs.value = ((System.currentTimeMillis() - start) / 1000).toInt() }
                }
                try {
                  // If the gesture is cancelled, awaitRelease throws, so the finally block runs on
                  // both release and cancellation.
                  awaitRelease()  // user released finger
                } finally {
                  // Clearing isRecording first ends the ticker loop and reverts the button size,
                  // colour and icon on the next recomposition.
                  isRecording.value = false; ticker.cancel()
                  haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                  val dur = System.currentTimeMillis() - start
                  // Only holds lasting 800ms to 60000ms exclusive are sent: a 500ms tap or a
                  // 60000ms hold sends nothing. The toast is posted to the main looper because
                  // failToast may run on the IO thread.
                  if (dur > 800 && dur < 60_000) CoroutineScope(Dispatchers.IO).launch { sendVoiceMessage(vm, ctx, chat.id, failToast = { msg -> android.os.Handler(android.os.Looper.getMainLooper()).post { android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_LONG).show() } }) }
                }
              },
              onTap = { vm.sendVoiceNote(chat.id) }
            )
          },
          contentAlignment = Alignment.Center
        ) {
          // While recording, the mic icon becomes an upward arrow.
          Icon(
            if (recording) Icons.Rounded.ArrowUpward else Icons.Rounded.Mic,
            contentDescription = "Голосовое сообщение",
            tint = Color.White,
            modifier = Modifier.size(22.dp)
          )
        }
      }
    }
  }
}

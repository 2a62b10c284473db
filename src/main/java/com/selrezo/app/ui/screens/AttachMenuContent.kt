/*
 * Draws the attach panel of a chat screen as one row of buttons: photo/video, file, location, and
 * a poll button that only appears in some chats. Each button hands its work to AttachMenuActions,
 * which either starts one of the activity-result launchers passed in or changes the shared
 * pollOpen and attachOpen flags. Those two flags belong to the caller, and this code only writes
 * them. Content is an extension on AnimatedVisibilityScope, so it can only be called from inside
 * an AnimatedVisibility content block.
 */
package com.selrezo.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.PermissionChecker
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

// AttachMenuContent — so'rov tugmasi faqat guruhda va model.canPoll() ruxsat bersa chiqadi
class AttachMenuContent(
    private val mediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val fileLauncher: ActivityResultLauncher<String>,
    private val chat: Chat,
    private val model: SelrezoViewModel,
    private val context: Context,
    private val locLauncher: ActivityResultLauncher<String>,
    private val pollOpen: MutableState<Boolean>,
    private val attachOpen: MutableState<Boolean>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Surface(
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 2.dp
        ) {
            // The row holds three buttons, or four when the poll button is shown, spread evenly
            // across the full width.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                AttachBtn(
                    Icons.Default.Image,
                    "Фото/видео",
                    SC.Violet,
                    { AttachMenuActions.onPickPhoto(mediaLauncher) }
                )
                AttachBtn(
                    Icons.Default.AttachFile,
                    "Файл",
                    SC.Teal,
                    { AttachMenuActions.onPickFile(fileLauncher) }
                )
                // Because && short-circuits, canPoll is called only for GROUP chats, so a
                // non-group chat never shows the poll button whatever canPoll would return.
                if (chat.type == ChatType.GROUP && model.canPoll(chat)) {
                    AttachBtn(
                        Icons.Default.Poll,
                        "Опрос",
                        SC.Violet,
                        { AttachMenuActions.showPollMenu(pollOpen, attachOpen) }
                    )
                }
                AttachBtn(
                    Icons.Default.LocationOn,
                    "Геопозиция",
                    SC.Amber,
                    { AttachMenuActions.requestLocation(context, locLauncher, model, chat, attachOpen) }
                )
            }
        }
    }
}

/** The attach panel's buttons (LauncherCallback, StateClickThunk, MultiArgThunk). */
object AttachMenuActions {
    /** "Фото/видео" and "Файл" open their pickers (LauncherCallback 1, 2). */
    @JvmStatic fun onPickPhoto(mediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>): Any =
        mediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    @JvmStatic fun onPickFile(fileLauncher: ActivityResultLauncher<String>): Any = fileLauncher.launch("*/*")

    /**
     * pollOpen is set before attachOpen is cleared, so the caller can swap the attach panel for
     * the poll menu in a single recomposition. Unit is returned explicitly to satisfy the Any
     * return type.
     */
    @JvmStatic
    fun showPollMenu(pollOpen: MutableState<Boolean>, attachOpen: MutableState<Boolean>): Any {
        pollOpen.value = true
        attachOpen.value = false
        return Unit
    }

    /**
     * Needs a Context that can be checked for permissions; locLauncher must be registered to ask
     * for a single permission string.
     */
    @JvmStatic
    fun requestLocation(
        context: Context,
        locLauncher: ActivityResultLauncher<String>,
        model: SelrezoViewModel,
        chat: Chat,
        attachOpen: MutableState<Boolean>
    ): Any {
        // Only fine location is checked. Without it, this tap requests the permission through
        // locLauncher, whose answer fetches the fix.
        val granted =
            PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        // When the permission is already granted, onChatCheckedChange is called with true and no
        // permission dialog appears.
        if (granted) {
            // The fix comes later, after the panel has already been closed.
            onChatCheckedChange(context, model, chat, true)
        } else {
            // The result of this request is handled in locLauncher's own callback, not here.
            locLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // The panel closes in both branches, whether the location was requested directly or the
        // permission dialog was opened.
        attachOpen.value = false
        return Unit
    }
    /** The last-location listener (ChatActionDelegate 3). */
    @JvmStatic fun onLocation(model: SelrezoViewModel, chat: Chat, loc: Location?): Any = shareChatLocation(model, chat, loc)
}

/*
 * Shows a photo or video full-screen in a dialog with save and close buttons, and copies that
 * media into the device gallery. MediaViewerDialog picks VideoPlayer or ZoomableImage by isVideo.
 * The save button goes through MediaSaveAction to saveMedia, which works on a background thread
 * and posts its toast back to the main looper. VideoPlayer builds one ExoPlayer per uri, hands it
 * to a PlayerView and releases it when the effect is disposed. ZoomableImage holds scale and
 * offset state that the gesture handlers write and graphicsLayer reads.
 */
package com.selrezo.app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import java.net.URL
import kotlin.concurrent.thread

/** Full-screen photo or video (ExoPlayer), with save and close. */
@Composable
fun MediaViewerDialog(uri: String, isVideo: Boolean, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // usePlatformDefaultWidth = false lets the dialog span the whole screen instead of the
    // narrower platform dialog width.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (isVideo) {
                VideoPlayer(uri)
            } else {
                ZoomableImage(uri)
            }
            // The row is drawn after the media inside the Box, so the buttons sit on top of it;
            // statusBarsPadding keeps them below the status bar.
            Row(Modifier.align(Alignment.TopEnd).statusBarsPadding()) {
                IconButton(onClick = { MediaSaveAction.saveMedia(ctx, uri, isVideo) }) { Icon(Icons.Default.Download, "Сохранить", tint = Color.White) }
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Закрыть", tint = Color.White) }
            }
        }
    }
}

/** The video at [uri], playing at once (ExoPlayer); released when it leaves. */
@Composable
fun VideoPlayer(uri: String) {
    val ctx = LocalContext.current
    // Keyed on uri, so a new uri builds a new player; prepare plus playWhenReady starts playback
    // with no tap.
    val player = remember(uri) { ExoPlayer.Builder(ctx).build().apply { setMediaItem(MediaItem.fromUri(uri)); prepare(); playWhenReady = true } }
    // Keyed on the same player, so a change of uri disposes the old effect and releases the old
    // player before the new one takes over.
    DisposableEffect(player) { createDisposeEffect(player, this) }
    AndroidView({ createPlayerView(player, it) }, Modifier.fillMaxSize())
}

/** Restart slot of StringComposable. */
@Composable fun recomposeViewer(uri: String, changed: Int): Any = VideoPlayer(uri)

/** Copies the media into the gallery (Pictures or Movies) off the main thread. */
internal fun saveMedia(ctx: Context, uri: String, isVideo: Boolean) {
    // The application context is used because the thread and the toast may outlive the composition
    // that passed ctx.
    val app = ctx.applicationContext
    thread {
        // Any exception in the block, including a null hit by the !! checks below, makes ok false
        // instead of crashing the thread.
        val ok = runCatching {
            val values = ContentValues().apply {
                // The name is "selrezo_" plus the current milliseconds, then ".mp4" for video or
                // ".jpg" otherwise.
                put(MediaStore.MediaColumns.DISPLAY_NAME, "selrezo_${System.currentTimeMillis()}" + if (isVideo) ".mp4" else ".jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
            }
            val target = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val out = app.contentResolver.insert(target, values)!!
            val src = Uri.parse(uri)
            // Only http and https sources are read straight from the network; every other scheme
            // is opened through the content resolver.
            val input = if (src.scheme == "http" || src.scheme == "https") URL(uri).openStream() else app.contentResolver.openInputStream(src)!!
            // Both use blocks close their streams even when copyTo throws.
            input.use { i -> app.contentResolver.openOutputStream(out)!!.use { i.copyTo(it) } }
        }.isSuccess
        // Toast has to be shown on the main thread, so the result is posted to the main looper's
        // Handler.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            Toast.makeText(app, if (ok) "Сохранено" else "Не удалось сохранить", Toast.LENGTH_SHORT).show()
        }
    }
}

object MediaSaveAction {
    @JvmStatic fun saveMedia(ctx: Context, uri: String, isVideo: Boolean): Any = com.selrezo.app.ui.screens.saveMedia(ctx, uri, isVideo)
}

/** The player goes with the viewer. */
fun createDisposeEffect(player: ExoPlayer, scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { player.release() }

/**
 * The view only displays the player it is given; VideoPlayer's dispose effect releases that
 * player.
 */
fun createPlayerView(player: ExoPlayer, ctx: Context): PlayerView = PlayerView(ctx).apply { this.player = player }

/** A photo that zooms like the avatar viewer: double tap, pinch and pan. */
@Composable
fun ZoomableImage(uri: String) {
    // A scale of 1 with a zero offset is the unzoomed, centred photo. remember keeps both across
    // recompositions.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // The gesture modifiers come before graphicsLayer, so touches are read in the layout's
    // untransformed space rather than the scaled one.
    mediaImageContent(uri, Modifier.fillMaxSize().zoomGestures(scale, offset)
        .graphicsLayer(scaleX = scale.floatValue, scaleY = scale.floatValue, translationX = offset.value.x, translationY = offset.value.y), 0)
}

/** Double tap toggles the zoom, a pinch zooms and pans (the photo and the avatar viewers). */
fun Modifier.zoomGestures(scale: MutableFloatState, offset: MutableState<Offset>): Modifier = this
    .pointerInput(Unit) { detectTapGestures(onDoubleTap = { ZoomTapAction.toggleZoom(scale, offset, it) }) }
    .pointerInput(Unit) { detectTransformGestures { c, pan, zoom, rot -> ZoomTransformAction.updateZoomAndPan(scale, offset, c, pan, zoom, rot) } }

/** The viewer dialog as a restart slot (MediaContentDelegate 0). */
@Composable
fun mediaItemContent(uri: String, isVideo: Boolean, onDismiss: () -> Unit, flags: Int): Any = MediaViewerDialog(uri, isVideo, onDismiss)

/**
 * ContentScale.Fit shows the whole photo inside the screen, so a photo whose shape differs from
 * the screen keeps bars on two sides.
 */
@Composable
fun mediaImageContent(uri: String, modifier: Modifier, flags: Int): Any { AsyncImage(uri, null, modifier, contentScale = ContentScale.Fit); return Unit }

object ZoomTapAction {
    /**
     * Double tap reuses the avatar viewer's handler, so both viewers zoom the same way.
     */
    @JvmStatic @JvmName("toggleZoom") fun toggleZoom(scale: MutableFloatState, offset: MutableState<Offset>, tap: Offset?): Any = AvatarViewerTapHandler.onTap(scale, offset, tap)
}

object ZoomTransformAction {
    /**
     * Pinch and pan also go to the avatar viewer's handler, which receives rotation along with the
     * zoom and pan.
     */
    @JvmStatic @JvmName("updateZoomAndPan") fun updateZoomAndPan(scale: MutableFloatState, offset: MutableState<Offset>, centroid: Offset?, pan: Offset?, zoom: Float, rotation: Float): Any =
        AvatarViewerTransformHandler.onTransform(scale, offset, centroid, pan, zoom, rotation)
}

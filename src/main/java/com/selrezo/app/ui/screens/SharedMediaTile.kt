/*
 * Draws one tile of a media grid and opens the viewer when it is tapped. Content reads the i-th
 * message and picks its uri and kind. It then draws either the loaded image or a video
 * placeholder. onMediaSelected writes the uri and kind as a pair into the viewer state passed in
 * by the caller.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.pressable

// One square tile of the shared media grid; a tap opens the viewer for the image or video.
private class SharedMediaTile(
    private val media: List<Message>,
    private val viewer: MutableState<Pair<String, Boolean>?>,
) {
    /**
     * i must be a valid index into media, or the list lookup throws.
     */
    @Composable
    fun LazyGridItemScope.Content(i: Int) {
        val msg     = media[i]
        // isVideo decides the tap label, which branch is drawn and the flag sent to the viewer.
        val isVideo = msg.content is MessageContent.Video
        // Image is tried first, with a hard cast to Video as the fallback. Each message in media
        // must therefore hold Image or Video content; any other kind throws ClassCastException.
        val uri     = (msg.content as? MessageContent.Image)?.uri
            ?: (msg.content as MessageContent.Video).uri
        // aspectRatio(1f) keeps the tile square at whatever width the grid cell gives it. clip
        // comes before background, so the tint is rounded too.
        Box(
            modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(18.dp))
                .background(Color.White.copy(0.06f))
                .pressable(
                    onClick  = { onMediaSelected(uri, isVideo, viewer) },
                    label = if (isVideo) "Видео" else "Фото",
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Images are loaded by Coil from the uri and cropped to fill the square without
            // distortion.
            if (!isVideo) {
                AsyncImage(
                    model              = uri,
                    contentDescription = null,
                    modifier           = Modifier.fillMaxSize(),
                    contentScale       = ContentScale.Crop,
                )
            } else {
                // Videos show a gradient placeholder with a play icon instead of a frame.
                Box(
                    modifier         = Modifier.fillMaxSize().background(
                        Brush.linearGradient(listOf(Color(0xFF1F3A30), Color(0xFF0B0B0E)))
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.PlayCircle, "Видео",
                        Modifier.size(36.dp), tint = Cap.Gold)
                }
            }
        }
    }

    private fun onMediaSelected(
        uri: String,
        isVideo: Boolean,
        viewer: MutableState<Pair<String, Boolean>?>,
    ) {
        // The pair carries both the item and whether to treat it as video, so the viewer needs no
        // other lookup.
        viewer.value = uri to isVideo
    }
}

/*
 * Builds two Compose surfaces: a fullscreen avatar viewer dialog with zoom, and a "shared in chat"
 * screen that sorts one chat's messages into media, links and files tabs. The screen derives its
 * three lists from chat.messages, in reverse of the chat's message order. It hands each list to a
 * builder function that fills a lazy grid of square cells or a lazy column of SharedRow items. The
 * tab index and the media viewer target live in remembered state holders, which small top-level
 * functions and objects write, so a tap changes state and the next composition reacts. Links and
 * files leave the app through openExternal, and two handler objects hold the double-tap and pinch
 * math for the avatar's scale and pan.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Message
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.MessageContent
import com.selrezo.app.ui.capsule.AuroraBackdrop
import com.selrezo.app.ui.capsule.Cap
import com.selrezo.app.ui.capsule.glass
import com.selrezo.app.ui.capsule.pressable
import com.selrezo.app.ui.components.avatarGradient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ===========================================================================================
// Fullscreen avatar viewer · "Shared in chat" (Общее в чате)
// ===========================================================================================

private val URL_RE = "(https?://|www\\.)[^\\s<>\"«»]+".toRegex(RegexOption.IGNORE_CASE)

/* ─── Fullscreen avatar viewer ──────────────────────────────── */

@Composable
fun AvatarViewerDialog(name: String, avatar: String?, onDismiss: () -> Unit) {
    // Decoding is keyed on the avatar string, so it runs again only when that string changes. A
    // null result switches the dialog to the initials circle below.
    val bitmap = remember(avatar) { com.selrezo.app.ui.components.decodeAvatar(avatar) }
    // Scale and pan are held in state objects rather than plain vars so zoomGestures can write
    // them and graphicsLayer reads them on the next frame. They start at 1× with no pan.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // usePlatformDefaultWidth = false lets the content fill the screen. decorFitsSystemWindows =
    // false draws it behind the system bars, which is why the top bar adds statusBarsPadding
    // itself.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color(0xFF050506))) {
            AuroraBackdrop()
            // Scaling and translation are applied in graphicsLayer at draw time, so a pinch never
            // changes the image's layout size. The 90.dp vertical padding keeps the unzoomed image
            // clear of the top bar.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = name,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 90.dp)
                        // Double tap toggles the zoom, a pinch zooms and pans.
                        .zoomGestures(scale, offset)
                        .graphicsLayer(
                            scaleX = scale.floatValue, scaleY = scale.floatValue,
                            translationX = offset.value.x, translationY = offset.value.y,
                        ),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Fallback when no bitmap could be decoded: a 240.dp circle with a gradient
                // derived from the name and up to two initials from initialsOf.
                Box(
                    Modifier
                        .align(Alignment.Center)
                        .size(240.dp)
                        .clip(CircleShape)
                        .background(Brush.linearGradient(avatarGradient(name))),
                    contentAlignment = Alignment.Center,
                ) {
                    androidx.compose.material3.Text(
                        initialsOf(name), color = Color.White.copy(alpha = 0.92f),
                        fontSize = 88.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The bar is declared after the image inside the Box, so it draws on top and the close
            // button stays tappable while the image is zoomed under it.
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                com.selrezo.app.ui.capsule.CapsulePill { Text(name, color = Cap.Cream, fontSize = 12.5.sp) }
                Spacer(Modifier.weight(1f))
                com.selrezo.app.ui.capsule.GlassIconButton(Icons.Default.Close, "Закрыть", onDismiss)
            }
        }
    }
}

/* ─── Shared in chat ────────────────────────────────────────── */

@Composable
fun SharedInChatScreen(chat: Chat, initialTab: Int = 0, onBack: () -> Unit) {
    // The system back gesture goes to the same onBack as the arrow button, so both leave the
    // screen the same way.
    BackHandler { runAction(onBack) }
    val context = LocalContext.current
    val messages = chat.messages
    // Image and video messages together, reversed so the last message in chat.messages comes
    // first. remember is keyed on the list, so the filter runs again only when a different
    // messages instance arrives.
    val media = remember(messages) {
        messages.filter { it.content is MessageContent.Image || it.content is MessageContent.Video }.reversed()
    }
    // Files follow the same rule: File content only, in reverse message order. addFileItems relies
    // on this filter for its cast.
    val files = remember(messages) { messages.filter { it.content is MessageContent.File }.reversed() }
    val links = remember(messages) {
        messages.flatMap { m ->
            val t = (m.content as? MessageContent.Text)?.body ?: return@flatMap emptyList()
            linksIn(t).map { m to it }
        }.reversed()
    }
    // The state object itself is kept because selectTab needs the MutableIntState, while `tab`
    // reads it by delegation. initialTab is read only on first composition, since remember has no
    // key.
    val tabState = remember { mutableIntStateOf(initialTab) }
    var tab by tabState
    // null means no viewer is open. Otherwise the pair holds the media URI and whether it is a
    // video.
    val viewerState = remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    var viewer by viewerState

    // The dialog stays in composition for as long as viewer is non-null. Its dismiss callback
    // clears the state, which removes it.
    viewer?.let { (file, isVideo) ->
        MediaViewerDialog(file, isVideo, { viewer = null })
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF08080B))) {
        AuroraBackdrop()
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                com.selrezo.app.ui.capsule.GlassIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("Общее в чате", color = Cap.Cream, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                    Text(chat.name, color = Cap.Muted, fontSize = 13.sp, maxLines = 1)
                }
            }
            // Segmented tabs
            Row(
                Modifier
                    .padding(horizontal = 12.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(26.dp))
                    .background(Cap.CapsuleBlack)
                    .padding(5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The list order fixes the tab indices: 0 media, 1 links, 2 files. These must
                // match the branches of the when below.
                val tabs = listOf("Медиа" to media.size, "Ссылки" to links.size, "Файлы" to files.size)
                tabs.forEachIndexed { i, (title, count) ->
                    val active = tab == i
                    Row(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(22.dp))
                            .background(if (active) Cap.Gold else androidx.compose.ui.graphics.Color.Transparent)
                            .pressable(onClick = { selectTab(i, tabState) }, label = title, role = Role.Tab)
                            .padding(vertical = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            title,
                            color = if (active) Cap.GoldInk else Cap.Cream,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // A tab shows its count only when that list is non-empty, so an empty tab
                        // shows just its title.
                        if (count > 0) {
                            androidx.compose.material3.Text(
                                "  $count",
                                color = if (active) Cap.GoldInk.copy(alpha = 0.7f) else Cap.Muted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            // Any index other than 0 or 1 falls through to the files branch. For example,
            // initialTab = 5 shows the files list while no segment is highlighted.
            when (tab) {
                0 -> if (media.isEmpty()) {
                    SharedEmpty("Фото и видео из этого чата появятся здесь")
                } else {
                    // Three fixed columns. Each cell becomes square through aspectRatio in
                    // mediaGrid, so the cell width sets the row height.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        contentPadding = PaddingValues(12.dp, 0.dp, 12.dp, 24.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) { mediaGrid(media, viewerState, this) }
                }
                1 -> if (links.isEmpty()) {
                    SharedEmpty("Ссылки из сообщений появятся здесь")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp, 0.dp, 12.dp, 24.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) { addLinkItems(links, context, this) }
                }
                else -> if (files.isEmpty()) {
                    SharedEmpty("Документы и файлы из этого чата появятся здесь")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp, 0.dp, 12.dp, 24.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) { addFileItems(files, context, this) }
                }
            }
        }
    }
}

/** The links tab's rows: each URL with its message's sender and date (LazyListBuilder). */
fun addLinkItems(links: List<Pair<Message, String>>, context: Context, scope: LazyListScope): Any = with(scope) {
                        // Each row formats the message's epoch-millisecond timestamp as day plus
                        // short month in the Russian locale, such as "3 мая". A missing author
                        // gives an empty subtitle.
                        items(links) { (m, url) ->
                            SharedRow(
                                icon = Icons.Default.Link,
                                title = url,
                                subtitle = m.authorName ?: "",
                                meta = SimpleDateFormat("d MMM", Locale("ru")).format(Date(m.timestamp)),
                                onClick = { SharedLinkSelectAction.onLinkSelected(context, url) },
                            )
                        }
}

/** The files tab's rows (LazyListBuilder). */
fun addFileItems(files: List<Message>, context: Context, scope: LazyListScope): Any = with(scope) {
                        // The unchecked cast requires every message here to carry File content.
                        // SharedInChatScreen guarantees this by filtering first, and any other
                        // content type would throw ClassCastException.
                        items(files) { m ->
                            val f = m.content as MessageContent.File
                            // The subtitle joins author and size, for example "Анна · 1,5 КБ".
                            // With no author it starts with the separator.
                            SharedRow(
                                icon = Icons.Default.Description,
                                title = f.name,
                                subtitle = "${m.authorName ?: ""} · ${fmtBytes(f.sizeBytes)}",
                                meta = SimpleDateFormat("d MMM", Locale("ru")).format(Date(m.timestamp)),
                                onClick = { SharedFileOpenAction.openFile(context, f) },
                            )
                        }
}

/** The media tab's square cells (TwoValueCallback 4): a tap opens the image or video in the viewer. */
fun mediaGrid(media: List<Message>, viewerState: MutableState<Pair<String, Boolean>?>, scope: LazyGridScope): Any = with(scope) {
                        // Messages that are neither image nor video return early and emit an empty
                        // cell, so the grid expects the filtered media list.
                        items(media) { m ->
                            val (file, isVideo) = when (val content = m.content) {
                                is MessageContent.Image -> content.uri to false
                                is MessageContent.Video -> content.uri to true
                                else -> return@items
                            }
                            // The dark background stays visible while AsyncImage is loading or
                            // when it cannot load the URI.
                            Box(
                                Modifier
                                    .aspectRatio(1f)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(androidx.compose.ui.graphics.Color(0xFF3A3748))
                                    .pressable(onClick = { SharedMediaSelectAction.onMediaSelected(file, isVideo, viewerState) }, label = "Открыть"),
                            ) {
                                AsyncImage(
                                    model = file,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                                // Videos get a centred play badge over the thumbnail. Images get
                                // none.
                                if (isVideo) {
                                    Box(
                                        Modifier
                                            .align(Alignment.Center)
                                            .size(34.dp)
                                            .clip(CircleShape)
                                            .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.45f)),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Icon(
                                            Icons.Default.PlayArrow, null,
                                            tint = Color.White, modifier = Modifier.size(18.dp),
                                        )
                                    }
                                }
                            }
                        }
}

/** A segment of the shared-in-chat tabs (IntStateCallback). */
fun selectTab(i: Int, tab: MutableIntState): Any = run { tab.intValue = i }

/** The page's back (ActionCallback); a flag of the page flipped (StateCallback). */
fun <T> runAction(action: () -> T): Any? = action()
/**
 * Flips a Boolean state in place, for example false to true. It returns Unit typed as Any.
 */
fun <S : MutableState<Boolean>> toggleState(flag: S): Any = run { flag.value = !flag.value }

/**
 * Centred, muted placeholder text for a tab whose list is empty.
 */
@Composable
private fun SharedEmpty(text: String) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 60.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Cap.Muted, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/**
 * One tappable glass row: a gold icon tile, then title and subtitle, then a short meta text at the
 * right edge.
 */
@Composable
internal fun SharedRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    meta: String,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(22.dp))
            .pressable(onClick = onClick, label = title)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Cap.Gold.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = Cap.Gold, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) makes the text column take only the width left over. A long URL is then
        // ellipsized instead of pushing the meta text off the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = Cap.Cream, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Cap.Muted, fontSize = 12.5.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        Text(meta, color = Cap.Muted, fontSize = 11.5.sp)
    }
}

/* ─── Helpers ───────────────────────────────────────────────── */

fun initialsOf(name: String): String =
    name.split(" ").filter { it.isNotBlank() }.take(2)
        .mapNotNull { it.firstOrNull()?.uppercaseChar() }
        .joinToString("")
        .ifBlank { "?" }

fun linksIn(text: String): List<String> =
    URL_RE.findAll(text).map { trimmedMatchValue(it) }.toList()

/** A found link without the punctuation that ends its sentence (ScreenItemSelector 17). */
fun trimmedMatchValue(match: MatchResult): String = match.value.trimEnd('.', ',', ')', '!', '?', ';', ':')

/**
 * The intent is launched from a plain Context, so FLAG_ACTIVITY_NEW_TASK is added. runCatching
 * absorbs any exception from startActivity, for example when no app handles the URI, and the tap
 * then does nothing.
 */
internal fun openExternal(ctx: Context, url: String) {
    val full = if (url.startsWith("www.", ignoreCase = true)) "https://$url" else url
    runCatching {
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(full).normalizeScheme()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/** Opens a shared file in an app that can show it. */
internal fun openFile(f: MessageContent.File, ctx: Context) = openExternal(ctx, f.uri)

/** A byte count for people: «512 Б», «1,5 КБ», «3,2 МБ». */
fun fmtBytes(n: Long): String = when {
    // Values under 1024 print as raw bytes, and negative values land here too. The other branches
    // use the Russian locale's decimal comma: 1536 gives "1,5 КБ" and 3355443 gives "3,2 МБ".
    // There is no larger unit, so 5 GiB prints as "5120,0 МБ".
    n < 1024 -> "$n Б"
    n < 1024 * 1024 -> String.format(Locale("ru"), "%.1f КБ", n / 1024.0)
    else -> String.format(Locale("ru"), "%.1f МБ", n / (1024.0 * 1024))
}

/** Avatar viewer gestures: a double tap toggles the zoom, a pinch zooms and pans. */
object AvatarViewerTapHandler {
    // Offset? keeps the boxed Offset the Java handlers pass.
    @JvmStatic @JvmName("onTap") fun onTap(scale: MutableFloatState, offset: MutableState<Offset>, tap: Offset?): Any {
        // Anything above 1.1× counts as zoomed and returns to 1×. Otherwise it jumps to 2.4×, so a
        // slight leftover pinch still zooms in. Both ways the pan is reset, which keeps it inside
        // the new bound.
        scale.floatValue = if (scale.floatValue > 1.1f) 1f else 2.4f
        offset.value = Offset.Zero
        return Unit
    }
}

/**
 * Handles one pinch step. The scale is multiplied by the step's zoom factor and kept within 1× to
 * 5×, and the pan may grow by 280 px per unit of zoom above 1×. For example, at 2× each axis
 * allows ±280 and at 5× ±1120. When the scale ends above 1×, pan must be non-null.
 */
object AvatarViewerTransformHandler {
    @JvmStatic @JvmName("onTransform") fun onTransform(scale: MutableFloatState, offset: MutableState<Offset>, centroid: Offset?, pan: Offset?, zoom: Float, rotation: Float): Any {
        // Example: at 4× a zoom factor of 1.5 gives 6, which is clamped to 5. At 1× a factor of
        // 0.8 gives 0.8, which is clamped back to 1.
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
        if (scale.floatValue > 1f) {
            val max = (scale.floatValue - 1f) * 280f
            offset.value = Offset(
                (offset.value.x + pan!!.x).coerceIn(-max, max),
                (offset.value.y + pan.y).coerceIn(-max, max),
            )
        } else {
            // At exactly 1× there is no room to pan, so the image is re-centred.
            offset.value = Offset.Zero
        }
        return Unit
    }
}

/** Shared in chat: a media cell opens the viewer, a file row opens the file. */
object SharedMediaSelectAction {
    /**
     * Writing the pair is enough to open the viewer. SharedInChatScreen composes MediaViewerDialog
     * whenever this state is non-null.
     */
    @JvmStatic fun onMediaSelected(uri: String, isVideo: Boolean, viewer: MutableState<Pair<String, Boolean>?>): Any { viewer.value = uri to isVideo; return Unit }
}

/** Shared in chat: a link row opens the link (ScreenActionCallback 1). */
object SharedLinkSelectAction {
    @JvmStatic fun onLinkSelected(ctx: Context, url: String): Any = openExternal(ctx, url)
}

object SharedFileOpenAction {
    /**
     * Inside this object the arguments (f, ctx) do not fit the member openFile(ctx, f), so the
     * call resolves to the top-level openFile. Giving both the same parameter order would make
     * this method call itself.
     */
    @JvmStatic fun openFile(ctx: Context, f: MessageContent.File): Any = openFile(f, ctx)
}

/** The empty-tab text as a restart slot (StringComposable). */
@Composable fun recomposeLabel(text: String, changed: Int): Any = SharedEmpty(text)

/** The avatar viewer as a restart slot (ComposableContent 2). */
@Composable fun recomposeInfoRow(name: String, avatar: String?, onDismiss: () -> Unit, changed: Int): Any = AvatarViewerDialog(name, avatar, onDismiss)

/*
 * Renders the chat-background settings screen and provides the modifier that paints a chat
 * wallpaper behind any composable. WallpaperSettings reads the current UiState and lays out theme
 * buttons, a live preview, tile groups built by WpGroup, a pattern switch, a dark-only dim slider
 * and a reset button. Every interaction goes through small top-level functions or objects that
 * pass a modified copy of the current ChatWallpaper to vm.setWallpaper, or a mode to vm.setTheme,
 * so changes only appear once new state arrives. chatWallpaper turns a wallpaper id into a WpSpec
 * through wallpaperSpec, loads a bitmap for image ids, and draws base, image, tiled pattern and
 * dark overlay in that order.
 */
package com.selrezo.app.ui.screens

import android.graphics.Bitmap
import androidx.core.graphics.PathParser
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.ChatWallpaper
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.ThemeMode
import com.selrezo.app.viewmodel.UiState


/**
 * Настройки фона чата: тема приложения,
 * выбор обоёв разных видов и переключатель узорной основы. Набор обоёв —
 * [Wallpapers].
 */
@Composable
fun WallpaperSettings(st: UiState, vm: SelrezoViewModel) {
    // wp is a snapshot of the current state, and every callback below builds its copy from it, so
    // one callback never sees another's change until recomposition delivers a new st.
    val wp = st.wallpaper
    // Светлый/тёмный/системный режим
    val darkUi = isDarkUi(st)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // ── Тема приложения
        Text(
            "Тема",
            color = SC.Violet,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The pairs fix the button order; a button is highlighted only when st.themeMode
            // equals its mode.
            listOf(
                ThemeMode.LIGHT to "Светлая",
                ThemeMode.DARK to "Тёмная",
                ThemeMode.SYSTEM to "Как в системе",
            ).forEach { (mode, label) ->
                val active = st.themeMode == mode
                // weight(1f) gives the three buttons equal thirds of the row; clip comes before
                // background so the fill gets rounded corners, and clickable comes before padding
                // so the padded area also takes taps.
                Box(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (active) SC.Violet else MaterialTheme.colorScheme.surfaceVariant,
                        )
                        .clickable { selectTheme(vm, mode) }
                        .padding(vertical = 11.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        label,
                        color = if (active) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        Spacer(Modifier.height(18.dp))

        // ── Превью фона с двумя пузырями
        Box(
            Modifier
                .fillMaxWidth()
                .height(190.dp)
                .clip(RoundedCornerShape(16.dp))
                .chatWallpaper(wp, darkUi)
                .padding(14.dp),
        ) {
            // The preview box above is painted with the real wp, dim included, so in dark mode it
            // shows the darkening, unlike the tiles, which force dim to 0.
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The incoming bubble sits at the start and the outgoing one at the end of the
                // column, so both bubble colors can be judged against the wallpaper.
                Surface(
                    Modifier.align(Alignment.Start),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = IncomingPreviewText,
                )
                Surface(
                    Modifier.align(Alignment.End),
                    shape = RoundedCornerShape(14.dp),
                    color = SC.Violet,
                    content = OutgoingPreviewText,
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // ── Обои Selrezo (картинки)
        WpGroup(
            "Обои Selrezo",
            Wallpapers.images.map { Wallpapers.imgKey(it.n) to it.name },
            wp,
            darkUi,
            vm,
        )
        // ── Узор приложения
        WpGroup("Selrezo", listOf("default" to "Узор", "none" to "Без обоев"), wp, darkUi, vm)
        // ── Сплошные (светлые/тёмные)
        WpGroup("Светлые", Wallpapers.solidsLight.map { "c:$it" to "" }, wp, darkUi, vm)
        // Solid tiles use the key "c:" followed by the color string and an empty label, so WpGroup
        // draws no caption strip; wallpaperSpec later parses the part after "c:" as a hex color.
        WpGroup("Тёмные", Wallpapers.solidsDark.map { "c:$it" to "" }, wp, darkUi, vm)
        // ── Градиенты / праздничные
        WpGroup("Градиенты", Wallpapers.gradients.map { "g:${it.id}" to it.name }, wp, darkUi, vm)
        // Gradient and festive keys carry the "g:" and "f:" prefixes, which wallpaperSpec uses to
        // look the entry up by id in the matching list.
        WpGroup("Праздничные", Wallpapers.festive.map { "f:${it.id}" to it.name }, wp, darkUi, vm)

        // ── Узорная основа
        SCard {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Узор Selrezo", fontWeight = FontWeight.SemiBold)
                    Text(
                        "Лёгкие рисунки поверх обоев",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                }
                // The switch is disabled for "none" and for any id that Wallpapers.imgNum resolves
                // to an image, which is the same rule chatWallpaper uses for showPattern. A stored
                // pattern = true is therefore never drawn in those cases.
                Switch(
                    checked = wp.pattern,
                    onCheckedChange = { WallpaperPatternToggle.setPatternEnabled(vm, wp, it) },
                    enabled = wp.id != "none" && Wallpapers.imgNum(wp.id) == null,
                )
            }
        }

        // ── Затемнение (только тёмная тема)
        if (darkUi) {
            // The slider only appears in dark mode because chatWallpaper ignores dim when the UI
            // is light; the stored dim value stays as it is while hidden.
            Spacer(Modifier.height(10.dp))
            SCard {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("Затемнение обоев: ${wp.dim}%", fontWeight = FontWeight.SemiBold)
                    // Each drag step calls setWallpaper. setDim truncates the float, so 35.9 is
                    // stored and shown as 35, and the range stops at 70, which is also the cap
                    // applied in chatWallpaper.
                    Slider(
                        value = wp.dim.toFloat(),
                        onValueChange = { WallpaperDimChange.setDim(vm, wp, it) },
                        valueRange = 0f..70f,
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // Reset replaces the whole wallpaper with the ChatWallpaper() constructor defaults, so id,
        // pattern and dim all change together.
        OutlinedButton(
            onClick = { resetWallpaper(vm) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            content = ResetWallpaperLabel,
        )
    }
}

/** The pattern switch of [WallpaperSettings] (also called by WallpaperSettingsCallback). */
internal object WallpaperPatternToggle {
    /**
     * Only the pattern flag changes; id and dim are carried over from the snapshot. The result of
     * setWallpaper is passed through as Any.
     */
    @JvmStatic fun setPatternEnabled(vm: SelrezoViewModel, wp: ChatWallpaper, on: Boolean): Any = vm.setWallpaper(wp.copy(pattern = on))
}

/** The dimming slider of [WallpaperSettings] (also called by WallpaperSettingsCallback). */
internal object WallpaperDimChange {
    /**
     * toInt truncates toward zero, so 69.99 becomes 69, and the label reads 70 only when the
     * slider sits exactly at its maximum.
     */
    @JvmStatic fun setDim(vm: SelrezoViewModel, wp: ChatWallpaper, dim: Float): Any = vm.setWallpaper(wp.copy(dim = dim.toInt()))
}

/** Back to the default wallpaper. */
fun resetWallpaper(vm: SelrezoViewModel): Any = vm.setWallpaper(ChatWallpaper())

/** A theme button and a wallpaper tile (ScreenActionCallback, ClickActionCallback). */
fun selectTheme(vm: SelrezoViewModel, mode: ThemeMode): Any = vm.setTheme(mode)
/**
 * Only the id is replaced, so the user's pattern and dim choices carry over to the newly picked
 * wallpaper.
 */
fun selectWallpaper(vm: SelrezoViewModel, wp: ChatWallpaper, id: String): Any = vm.setWallpaper(wp.copy(id = id))

/** Группа обоев: раскладка по 4 в строке. */
@Composable
private fun WpGroup(
    title: String,
    imgs: List<Pair<String, String>>,
    wp: ChatWallpaper,
    darkUi: Boolean,
    model: SelrezoViewModel,
) {
    Text(
        title,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(bottom = 8.dp),
    )
    // chunked(4) splits the keys into rows of four, so 10 keys give rows of 4, 4 and 2, and the
    // padding loop below adds two spacers to the last row.
    imgs.chunked(4).forEach { row ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { (key, label) ->
                val active = wp.id == key
                // Each tile paints its own key with dim = 0 and thumb = true, so thumbnails are
                // never darkened and use the smaller image set. The pattern flag still comes from
                // the current wallpaper, so tiles show the pattern whenever it is on.
                Box(
                    Modifier
                        .weight(1f)
                        .height(96.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .chatWallpaper(wp.copy(id = key, dim = 0), darkUi, thumb = true)
                        .border(
                            if (active) 2.5.dp else 1.dp,
                            if (active) SC.Violet else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                            RoundedCornerShape(12.dp),
                        )
                        .clickable { selectWallpaper(model, wp, key) },
                ) {
                    // Blank labels, such as those of the solid colors, skip the dark caption strip
                    // entirely.
                    if (label.isNotBlank()) {
                        Text(
                            label,
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .background(Color.Black.copy(alpha = 0.35f))
                                .padding(3.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            maxLines = 1,
                        )
                    }
                    // The check badge and the thicker violet border both mark the single tile
                    // whose key equals wp.id.
                    if (active) {
                        Box(
                            Modifier
                                .align(Alignment.TopEnd)
                                .padding(5.dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(SC.Violet),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Default.Check,
                                null,
                                Modifier.size(13.dp),
                                tint = Color.White,
                            )
                        }
                    }
                }
            }
            // Заполнитель до 4, чтобы ряд не растягивал единственную ячейку
            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
    Spacer(Modifier.height(6.dp))
}

/** Тёмный/светлый UI приложения с учётом выбора [ThemeMode] и системы. */
@Composable
fun isDarkUi(st: UiState): Boolean = when (st.themeMode) {
    // An explicit mode decides on its own; any other mode falls through to the system setting
    // below.
    ThemeMode.DARK -> true
    ThemeMode.LIGHT -> false
    else -> isSystemInDarkTheme()
}

/** Слои обоев: подложка + изображение (если обоина — картинка) + узор + затемнение. */
fun Modifier.chatWallpaper(wp: ChatWallpaper, dark: Boolean, thumb: Boolean = false): Modifier = composed {
    // A non-null n marks an image wallpaper, and the lists are indexed with n - 1, so n = 1
    // selects element 0 of imgThumb or imgFull.
    val n = Wallpapers.imgNum(wp.id)
    val image = n?.let { ImageBitmap.imageResource(if (thumb) Wallpapers.imgThumb[it - 1] else Wallpapers.imgFull[it - 1]) }
    // The theme background is the fallback color for "none" and for ids that cannot be resolved.
    // It is a remember key for the spec, so a theme change rebuilds the spec.
    val plain = MaterialTheme.colorScheme.background
    // Подложка (цвет + градиент)
    val base = remember(wp.id, dark, plain) { wallpaperSpec(wp.id, dark, plain) }
    // The stroke color for the pattern is one of two fixed ARGB values, picked by whether the
    // resolved base is light.
    val doodleColor = Color(if (base.light) 0x29966418 else 0x21D9A441)
    // The pattern bitmap is rebuilt only when this color or the screen density changes, not on
    // every recomposition.
    val doodle = rememberDoodle(doodleColor)
    val showPattern = wp.id != "none" && wp.pattern && n == null
    // Затемнение только в тёмной теме
    val dimAlpha = if (dark) wp.dim.coerceIn(0, 70) / 100f else 0f
    // Repeated tiling in both directions lets one small bitmap fill a box of any size.
    val pattern = remember(doodle) { ShaderBrush(ImageShader(doodle, TileMode.Repeated, TileMode.Repeated)) }
    drawBehind {
        if (image != null) {
            // Scaling by the larger ratio covers the whole box. For example, a 1000×2000 image in
            // a 500×500 box scales by max(0.5, 0.25) = 0.5 to 500×1000.
            val scale = maxOf(size.width / image.width, size.height / image.height)
            // The +1 covers truncation gaps. In the example above, dw = 501 and dh = 1001, so the
            // offsets become (500 − 501) / 2 → 0 and (500 − 1001) / 2 → −250, which centers the
            // crop.
            val dw = (image.width * scale).toInt() + 1
            val dh = (image.height * scale).toInt() + 1
            // Сначала подложка, затем картинка поверх
            drawRect(base.color)
            // Parts drawn outside the bounds are hidden only because the callers shown above clip
            // the box before applying chatWallpaper.
            drawImage(
                image,
                dstOffset = IntOffset(((size.width - dw) / 2).toInt(), ((size.height - dh) / 2).toInt()),
                dstSize = IntSize(dw, dh),
                filterQuality = FilterQuality.Medium,
            )
        } else {
            // A gradient brush is used when the spec has one; otherwise the box is filled with the
            // plain base color.
            base.brush?.let { drawRect(brush = it) } ?: drawRect(base.color)
        }
        // The pattern is drawn after the base and the dim overlay last, so dimming also darkens
        // the pattern.
        if (showPattern) drawRect(brush = pattern)
        if (dimAlpha > 0f) drawRect(Color.Black.copy(alpha = dimAlpha))
    }
}

/** Плиточный узор заданного цвета. */
@Composable
private fun rememberDoodle(color: Color): ImageBitmap {
    val density = LocalDensity.current.density
    return remember(color, density) {
        // The tile is 56 dp in pixels, so density 2.75 gives 154 px. coerceAtLeast(1) keeps the
        // size positive, because Bitmap.createBitmap rejects zero dimensions.
        val tile = (56 * density).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(tile, tile, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        // Scaling the canvas by density lets the path coordinates and the 1.2 stroke width be
        // written in dp units rather than pixels.
        canvas.scale(density, density)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            style = android.graphics.Paint.Style.STROKE
            strokeWidth = 1.2f
            strokeCap = android.graphics.Paint.Cap.ROUND
            strokeJoin = android.graphics.Paint.Join.ROUND
            this.color = color.toArgb()
        }
        // Each path string is parsed on its own, and runCatching skips any that fail, so one
        // unparseable path does not stop the rest of the tile from being drawn.
        GIRIH_PATHS.forEach { d ->
            runCatching { parseSvgPath(d) }.getOrNull()?.let { canvas.drawPath(it, paint) }
        }
        // The Android bitmap is wrapped as a Compose ImageBitmap for use in ImageShader.
        bitmap.asImageBitmap()
    }
}

/** An SVG path string as an android.graphics.Path. */
private fun parseSvgPath(d: String): android.graphics.Path = PathParser.createPathFromPathData(d)

private val DOODLE_PATHS = listOf(
    "M20 24h26a6 6 0 0 1 6 6v12a6 6 0 0 1-6 6H32l-8 7v-7h-4a6 6 0 0 1-6-6V30a6 6 0 0 1 6-6z",
    "M160 22l3.5 7 7.7 1.1-5.6 5.4 1.3 7.7-6.9-3.6-6.9 3.6 1.3-7.7-5.6-5.4 7.7-1.1z",
    "M100 104s-12-7-12-15a6 6 0 0 1 12-2 6 6 0 0 1 12 2c0 8-12 15-12 15z",
    "M30 118c0 14 12 26 26 26l4-6-7-5-4 3c-4-2-8-6-10-10l3-4-5-7z",
    "M178 112a14 14 0 1 0 10 22 11 11 0 0 1-10-22z",
    "M70 40h18v13H70z M88 44l7-4v13l-7-4",
    "M62 172v10 M57 177h10",
    "M150 180l3 6 6 3-6 3-3 6-3-6-6-3 6-3z",
    "M180 200q6-6 12 0t12 0",
    "M120 150v8a6 6 0 0 0 12 0v-8a6 6 0 0 0-12 0z M116 158a10 10 0 0 0 20 0 M126 168v6",
)

/**
 * These are the path strings rememberDoodle draws; their coordinates lie within the 0..56 dp range
 * of one tile.
 */
private val GIRIH_PATHS = listOf(
    "M17 17h22v22H17z",
    "M28 12.4L43.6 28 28 43.6 12.4 28z",
    "M0 0l12 12M56 0L44 12M0 56l12-12M56 56L44 44",
)

private val DOODLE_DOTS = listOf(
    Triple(120f, 40f, 3f), Triple(200f, 80f, 2.5f), Triple(15f, 80f, 2f), Triple(110f, 205f, 3f), Triple(60f, 95f, 2f),
)

/**
 * The id is resolved by its prefix. Ids that are unknown or fail to parse fall back to the theme
 * background with light = !dark, and "default" or any id without a recognised prefix gets the
 * built-in gradient at the end.
 */
private fun wallpaperSpec(id: String, dark: Boolean, plain: Color): WpSpec {
    // For "none", light comes from the luminance of the theme background, since that is the color
    // actually shown.
    if (id == "none") return WpSpec(plain, null, plain.luminance() > 0.5f)
    // Сплошной цвет (c:#RRGGBB)
    if (id.startsWith("c:")) runCatching { hex(id.drop(2)) }.getOrNull()
        ?.let { return WpSpec(it, null, it.luminance() > 0.5f) }
            ?: return WpSpec(plain, null, !dark)
    // The spec color is the first gradient color, and the brush is a linear gradient over all of
    // them. The light flag comes from the entry itself, not from a luminance check.
    if (id.startsWith("g:")) Wallpapers.gradients.firstOrNull { it.id == id.drop(2) }
        ?.let { return WpSpec(hex(it.colors.first()), Brush.linearGradient(it.colors.map(::hex)), it.light) }
            ?: return WpSpec(plain, null, !dark)
    if (id.startsWith("i:")) {
        // An "i:" id that imgNum cannot turn into a number falls back to the theme background.
        val n = Wallpapers.imgNum(id) ?: return WpSpec(plain, null, !dark)
        val img = Wallpapers.images.first { it.n == n }
        // Подложка под картинку по её светлоте
        val c = if (img.light) "#F3F0F8" else "#14151F"
        return WpSpec(hex(c), null, img.light)
    }
    // Festive entries resolve the same way as gradients, but are looked up in their own list.
    if (id.startsWith("f:")) Wallpapers.festive.firstOrNull { it.id == id.drop(2) }
        ?.let { return WpSpec(hex(it.colors.first()), Brush.linearGradient(it.colors.map(::hex)), it.light) }
            ?: return WpSpec(plain, null, !dark)
    // default — мягкий дефолт Selrezo
    return if (dark) {
        // The built-in dark gradient runs from top to bottom. Its spec color is the last stop,
        // which is the color used where no brush is drawn.
        WpSpec(hex("#071C18"), Brush.verticalGradient(listOf(hex("#0E3A31"), hex("#071C18"))), false)
    } else {
        WpSpec(hex("#F3E7CF"), Brush.verticalGradient(listOf(hex("#FBF3E2"), hex("#F3E7CF"))), true)
    }
}

/**
 * parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise; only the
 * "c:" branch wraps the call in runCatching and falls back.
 */
private fun hex(s: String): Color = Color(android.graphics.Color.parseColor(s))

/*
 * Draws emoji-style face and heart stickers on a Compose Canvas and turns short all-emoji texts
 * into sticker ids. selrezoStickersOf maps a text to one to three ids, or to null. SelrezoSticker
 * runs a springy pop-in scale, and drawScaledSticker fits the 64×64 drawing to the canvas and
 * calls sticker(id). sticker builds each face from small helpers that draw path strings. Parsed
 * paths live in one cache keyed by path string and shared by every draw, and any unknown id draws
 * the smile.
 */
package com.selrezo.app.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 🩷 Stickers — hand-built Compose Canvas characters drawn from SVG-style
 * path data on a 64×64 grid.
 */

// Feature colors
private val FEAT = Color(0xFF3D2410)
private val GOLD = Color(0xFFD9A441)
/**
 * The gradient's y range is in 64-grid units because drawing happens after scaling, so it spans
 * the heart from its lobe tops near 20 down to its point at 56.
 */
private val RUBY = Brush.verticalGradient(listOf(Color(0xFFE05A63), Color(0xFF9E2632)), startY = 20f, endY = 56f)

/**
 * Each distinct path string adds one entry, and no entry is ever removed; heartEye adds two
 * strings, one for x = -9 and one for x = 9.
 */
private val pathCache = HashMap<String, Path>()

/**
 * A string is parsed only on its first miss, and later draws reuse the same Path, so a returned
 * Path must not be changed.
 */
private fun cached(d: String): Path = pathCache.getOrPut(d) { PathParser().parsePathString(d).toPath() }

// ---- primitives (DrawScope helpers drawing SVG path data) ----
private fun DrawScope.face(angry: Boolean) {
    // The centre sits up and left of the face centre at (32, 32), which gives a lit corner. The
    // radius of 48 reaches past the face's farthest point, about 14.4 + 27 ≈ 41.4 away, so the
    // whole circle stays inside the gradient.
    val grad = Brush.radialGradient(
        colors = if (angry) listOf(Color(0xFFFFB38A), Color(0xFFD9573A))
        else listOf(Color(0xFFFFE7A3), Color(0xFFF2BE55), Color(0xFFD9952E)),
        center = Offset(24f, 20f),
        radius = 48f,
    )
    drawCircle(grad, radius = 27f, center = Offset(32f, 32f))
    // The 2.2-wide outline is centred on the radius of 27, so it reaches 28.1, which still fits
    // the 64 grid.
    drawCircle(
        if (angry) Color(0xFF9E2632) else Color(0xFFB9822B),
        radius = 27f, center = Offset(32f, 32f), style = Stroke(width = 2.2f),
    )
}

private fun DrawScope.fill(d: String, color: Color) = drawPath(cached(d), color)
/**
 * Strokes default to width 3 in the feature colour, with round caps and joins that soften the ends
 * of open curves.
 */
private fun DrawScope.line(d: String, w: Float = 3f, color: Color = FEAT) = drawPath(cached(d), color,
    style = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round))
private fun DrawScope.dot(x: Float, y: Float, r: Float = 3.2f, c: Color = FEAT) = drawCircle(c, radius = r, center = Offset(x, y))
/**
 * The eyes sit at 32 ± 9, the same x values that heartEye and the other faces use.
 */
private fun DrawScope.eyes() { dot(23f, 27f); dot(41f, 27f) }
private fun DrawScope.cheeks() { dot(17f, 37f, 4f, Color(0x80E86A5A)); dot(47f, 37f, 4f, Color(0x80E86A5A)) }

private fun DrawScope.heartEye(x: Int) {
    // The path starts at the heart's bottom point (32 + x, 33) and two arcs form the lobes above
    // it, so x = -9 puts the heart at the left eye's x of 23.
    val d = "M${32 + x} 33l-6.5-6.2a3.8 3.8 0 0 1 6.5-4.3 3.8 3.8 0 0 1 6.5 4.3z"
    // The fill is drawn first and the gold outline second, so the outline stays on top.
    drawPath(cached(d), Brush.verticalGradient(listOf(Color(0xFFE05A63), Color(0xFF9E2632)), startY = 22f, endY = 33f))
    drawPath(cached(d), Color(0xFFE3B85C), style = Stroke(width = 1.2f))
}

private fun DrawScope.heart() {
    // The point is at (32, 56) and two arcs of radius 12 meet at the cleft near (32, 20).
    val d = "M32 56L11 35a12 12 0 0 1 21-15 12 12 0 0 1 21 15z"
    drawPath(cached(d), RUBY)
    drawPath(cached(d), Color(0xFFE3B85C), style = Stroke(width = 2.2f, join = StrokeJoin.Round))
    // A short light arc on the left lobe acts as a highlight.
    line("M18 28a7 7 0 0 1 6-6", 3f, Color(0xFFFFD3D6))
}

/**
 * Calls inside a branch paint in order, so face comes first and the features draw over it.
 */
private fun DrawScope.sticker(id: String) {
    when (id) {
        "heart" -> heart()
        "laugh" -> {
            face(false)
            // A second M starts a new subpath, so one string strokes both closed, laughing eyes.
            line("M17 29c2-5 8-5 10 0M37 29c2-5 8-5 10 0")
            fill("M18 36h28c0 10-6 15-14 15s-14-5-14-15z", FEAT)
            // The tongue curve is stroked after the filled mouth, so it shows on top of it.
            line("M22 45c3 3 17 3 20 0", 3f, Color(0xFFE86A5A))
            // The two tear shapes mirror each other about x = 32, at x 9 and 55.
            fill("M9 30c-3 4-3 8 0 9s5-3 3-9z", Color(0xFF7FC8B6))
            fill("M55 30c3 4 3 8 0 9s-5-3-3-9z", Color(0xFF7FC8B6))
        }
        "love" -> { face(false); heartEye(-9); heartEye(9); line("M22 40c3 6 17 6 20 0") }
        "wink" -> { face(false); dot(23f, 27f); line("M37 27c3 2 6 2 8 0"); cheeks(); line("M22 39c4 5 14 5 20-1") }
        "cool" -> {
            face(false)
            val g = "M12 24h40v3c0 5-3 9-8.5 9S35 32 35 27h-6c0 5-3 9-8.5 9S12 32 12 27z"
            // The same cached glasses path is filled and then outlined in gold.
            fill(g, Color(0xFF0B2A24)); drawPath(cached(g), GOLD, style = Stroke(width = 1.2f))
            line("M24 44c5 3 12 2 17-2")
        }
        "wow" -> {
            face(false); dot(23f, 27f, 4.2f); dot(41f, 27f, 4.2f)
            line("M17 18c3-2 7-2 10 0M37 18c3-2 7-2 10 0")
            // An oval with topLeft x 27 and width 10 is centred at x = 32.
            drawOval(FEAT, topLeft = Offset(27f, 37.5f), size = Size(10f, 13f))
        }
        "sad" -> {
            face(false); dot(23f, 29f); dot(41f, 29f)
            line("M17 21c3 0 6-1 8-3M47 21c-3 0-6-1-8-3")
            line("M22 46c3-6 17-6 20 0")
            fill("M45 33c-3 4-3 7 0 8s4-3 0-8z", Color(0xFF7FC8B6))
        }
        "angry" -> {
            face(true)
            // The brows slope down toward the middle, from y 21 at the outside to y 26 at the
            // inside.
            line("M16 21l10 5M48 21l-10 5", 3.2f)
            dot(23f, 31f); dot(41f, 31f)
            line("M22 47c4-5 16-5 20 0")
        }
        "sleep" -> {
            face(false)
            line("M17 29c2 3 8 3 10 0M37 29c2 3 8 3 10 0")
            // 28.5 + 7 / 2 = 32, so the small mouth is centred.
            drawOval(FEAT, topLeft = Offset(28.5f, 40.4f), size = Size(7f, 5.2f))
            // The Z runs from x 46 to 55 and from y 6 to 16, in the top right corner inside the
            // grid.
            line("M46 6h9l-9 10h9", 2.8f, GOLD)
        }
        "think" -> {
            face(false)
            dot(23f, 29f); dot(41f, 27f)
            line("M35 19l11-3M18 22l8 1")
            line("M25 44h13")
        }
        "listen" -> {
            face(false)
            line("M18 30c2-4 7-4 9 0M37 30c2-4 7-4 9 0")
            line("M22 40c3 6 17 6 20 0")
            // The arc runs from x 9 to x 55 with radius 23, so its top reaches y = 11 above the
            // face.
            line("M9 34a23 23 0 0 1 46 0", 4f, Color(0xFF1F6F5C))
            // Cups at x 3 and 51 with width 10 span 3–13 and 51–61, so both stay inside the 64
            // grid.
            for (x in listOf(3f, 51f)) {
                drawRoundRect(Color(0xFF1F6F5C), topLeft = Offset(x, 30f), size = Size(10f, 16f), cornerRadius = CornerRadius(5f))
                drawRoundRect(GOLD, topLeft = Offset(x, 30f), size = Size(10f, 16f), cornerRadius = CornerRadius(5f), style = Stroke(width = 1.2f))
            }
        }
        else -> { face(false); eyes(); cheeks(); line("M21 38c3 7 19 7 22 0") } // smile, also the fallback
    }
}

/** Emoji → sticker id map. */
private val EMOJI_MAP: Map<String, String> = mapOf(
    "\uD83D\uDE0A" to "smile", "\uD83D\uDE42" to "smile", "\u263A" to "smile", "\uD83D\uDE00" to "smile", "\uD83D\uDE03" to "smile",
    "\uD83D\uDE02" to "laugh", "\uD83E\uDD23" to "laugh", "\uD83D\uDE06" to "laugh", "\uD83D\uDE04" to "laugh", "\uD83D\uDE01" to "laugh",
    "\uD83D\uDE0D" to "love", "\uD83E\uDD70" to "love", "\uD83D\uDE18" to "love",
    "\uD83D\uDE09" to "wink", "\uD83D\uDE0E" to "cool", "\uD83E\uDD14" to "think",
    "\uD83D\uDE2E" to "wow", "\uD83D\uDE32" to "wow", "\uD83D\uDE2F" to "wow", "\uD83D\uDE31" to "wow",
    "\uD83D\uDE22" to "sad", "\uD83D\uDE2D" to "sad", "\uD83D\uDE14" to "sad", "\uD83D\uDE1E" to "sad",
    "\uD83D\uDE20" to "angry", "\uD83D\uDE21" to "angry", "\uD83E\uDD2C" to "angry",
    "\uD83D\uDE34" to "sleep", "\uD83D\uDCA4" to "sleep", "\uD83C\uDFA7" to "listen",
    "\u2764" to "heart", "\u2665" to "heart", "\uD83D\uDC96" to "heart", "\uD83D\uDC97" to "heart", "\uD83D\uDC93" to "heart",
)

/** Sticker ids for a text made only of 1-3 known emojis (whitespace ignored), else null. */
fun selrezoStickersOf(text: String): List<String>? {
    val t = text.replace("\uFE0F", "").replace("\u200D", "")
    val chars = t.filterNot { it.isWhitespace() }
    // An empty or all-whitespace text gives null.
    if (chars.isEmpty()) return null
    val toks = ArrayList<String>()
    var i = 0
    // Stepping by code point keeps each surrogate pair together: "😂😂" is four chars but two
    // tokens.
    while (i < chars.length) { val cp = chars.codePointAt(i); toks.add(String(Character.toChars(cp))); i += Character.charCount(cp) }
    // Texts with more than three tokens are rejected before any lookup.
    if (toks.size > 3) return null // 1-3 allowed
    val ids = ArrayList<String>()
    // The return inside the elvis leaves the whole function at the first unknown token. Order and
    // duplicates are kept, so "😂😂" gives [laugh, laugh].
    for (tok in toks) ids.add(EMOJI_MAP[tok] ?: return null)
    return ids
}

/**
 * 🎬 Sticker — pop-in bounce, drawn on a Canvas. `id` = smile|laugh|love|wink|
 * cool|think|wow|sad|angry|sleep|listen|heart. `size` = logical 64pt viewBox × scale.
 */
@Composable
fun SelrezoSticker(id: String, size: Dp = 112.dp, modifier: Modifier = Modifier) {
    // Keyed on id, so a new sticker starts its pop-in from 0.4 again.
    val pop = remember(id) { Animatable(0.4f) }
    // A damping ratio of 0.45 lets the scale overshoot past 1 before it settles, which makes the
    // bounce. Because the effect is keyed on id, it restarts whenever the id changes.
    LaunchedEffect(id) { pop.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 380f)) }

    // The draw block reads pop.value, so every animation frame redraws the canvas.
    Canvas(modifier.size(size)) { drawScaledSticker(pop, id, this) }
}

/** Sticker [id] centred in [scope], scaled to its size and by the pop-in [pop]. */
fun drawScaledSticker(pop: Animatable<Float, AnimationVector1D>, id: String, scope: DrawScope): Any = with(scope) {
        val cx = this.size.width / 2f
        val cy = this.size.height / 2f
        // The shorter side keeps the glyph inside a non-square canvas. For example, a 224 px
        // square gives 224 / 64 = 3.5, so s is 1.4 at pop 0.4 and 3.5 at rest.
        val s = pop.value * (this.size.minDimension / 64f)
        // scale around center
        withTransform({
            scale(s, s, pivot = Offset(cx, cy))
        }) {
            // center the 64×64 glyph
            translate(cx - 32f, cy - 32f) {
                sticker(id)
            }
        }
}

package com.selrezo.app.ui.capsule

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The capsule look: gold on ink in the dark theme, ink on cream in the light one. */
@Composable
fun capDark(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

@Composable
fun capText(): Color = if (capDark()) Cap.Cream else Color(0xFF1E1A12)

@Composable
fun capMuted(): Color = if (capDark()) Cap.Muted else Color(0xFF6B604B)

/** A clickable with a label and role for accessibility that shrinks a little while pressed; taps run [onClick]. */
fun Modifier.pressable(onClick: () -> Unit, label: String, role: Role = Role.Button): Modifier = composed {
    val interaction = remember { MutableInteractionSource() }
    val scale = animateFloatAsState(if (interaction.collectIsPressedAsState().value) 0.96f else 1f, label = "press")
    graphicsLayer { Pressable.drawPressScale(scale, this) }
        .clickable(interaction, LocalIndication.current, onClickLabel = label, role = role, onClick = onClick)
}

/** The press scale of [pressable]. */
object Pressable {
    @JvmStatic
    fun drawPressScale(scale: State<Float>, scope: GraphicsLayerScope): Any {
        scope.scaleX = scale.value
        scope.scaleY = scale.value
        return Unit
    }
}

/** A translucent glass panel of [shape]; [strong] makes it more opaque, [tint] colours it. */
fun Modifier.glass(shape: Shape, strong: Boolean = false, tint: Color? = null): Modifier {
    val fill = (tint ?: Color.White).copy(alpha = if (tint != null) 0.10f else if (strong) 0.12f else 0.06f)
    return clip(shape).background(fill).border(1.dp, Color.White.copy(alpha = 0.08f), shape)
}

/** The page background: the theme colour with a soft gold and teal glow from the top. */
@Composable
fun AuroraBackdrop(modifier: Modifier = Modifier) {
    val dark = capDark()
    Box(modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).drawBehind { drawAuroraGlow(dark, this) })
}

/** The backdrop's glow: gold and teal from the top, the gold deeper on the light theme. */
fun drawAuroraGlow(dark: Boolean, scope: DrawScope): Any = scope.drawRect(
    Brush.verticalGradient(listOf((if (dark) Cap.Gold else Cap.GoldDeep).copy(alpha = 0.14f), Cap.Teal.copy(alpha = 0.06f), Color.Transparent)),
)

/** A round glass button holding one icon. */
@Composable
fun GlassIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
) {
    Box(
        modifier.size(size).glass(CircleShape).pressable(onClick, contentDescription),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, contentDescription, tint = capText(), modifier = Modifier.size(size * 0.5f)) }
}

/** A glass pill holding a row of content; clickable when [onClick] is given. */
@Composable
fun CapsulePill(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier.glass(RoundedCornerShape(50)).then(if (onClick != null) Modifier.pressable(onClick, "") else Modifier)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** A glass search field with a leading icon and a placeholder while empty. */
@Composable
fun CapSearchPill(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.glass(RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = capMuted(), modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) Text(placeholder, color = capMuted(), fontSize = 15.sp)
            BasicTextField(
                value, onValueChange, singleLine = true,
                textStyle = TextStyle(color = capText(), fontSize = 15.sp),
                cursorBrush = SolidColor(Cap.Gold),
            )
        }
    }
}

/** A small gold heading over a group of rows. */
@Composable
fun CapSectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = if (capDark()) Cap.Gold else Cap.GoldDeep, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

/** The capsule's main button: ink on gold, with an icon before the label. */
@Composable
fun GoldButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier, icon: ImageVector? = null) {
    Row(
        modifier.clip(RoundedCornerShape(50)).background(Brush.horizontalGradient(listOf(Cap.Gold, Cap.GoldDeep)))
            .pressable(onClick, label).padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, tint = Cap.GoldInk, modifier = Modifier.size(18.dp))
        Text(label, color = Cap.GoldInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A chat's unread count as a small pill: gold, or muted grey for a muted chat. */
@Composable
fun UnreadMark(count: Int, muted: Boolean = false) {
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(if (muted) capMuted().copy(alpha = 0.4f) else Cap.Gold)
            .padding(horizontal = 7.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) { Text(if (count > 99) "99+" else "$count", color = Cap.GoldInk, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
}

/** Selrezo's orb as a still mark of [size]: a gold sphere with a teal rim. */
@Composable
fun SelrezoOrbMark(size: Dp, modifier: Modifier = Modifier) {
    Box(modifier.size(size).clip(CircleShape).background(Brush.radialGradient(listOf(Cap.Cream, Cap.Gold, Cap.GoldDeep, Cap.Teal))))
}

/** A page title that fades out as the page scrolls up under it. */
fun drawPageTitleFade(scroll: ScrollState, scope: ContentDrawScope): Any = with(scope) {
    val alpha = 1f - (scroll.value / 64.dp.toPx()).coerceIn(0f, 1f)
    if (alpha <= 0f) return@with
    drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { this.alpha = alpha })
    drawContent()
    drawContext.canvas.restore()
}

// Restarts of the pieces above as the Java dispatchers replay them (the masks are Compose's flags).
@Composable fun recomposeUnreadMark(count: Int, changed: Int): Any = UnreadMark(count)
@Composable fun recomposeMutedUnreadMark(count: Int, changed: Int): Any = UnreadMark(count, muted = true)
@Composable fun recomposeGoldButton(label: String, onClick: () -> Unit, modifier: Modifier, icon: ImageVector, changedMask: Int, defaultMask: Int): Any =
    GoldButton(label, onClick, modifier, icon)
@Composable fun recomposeCapSectionLabel(text: String, changedMask: Int, modifier: Modifier, defaultMask: Int): Any = CapSectionLabel(text, modifier)
@Composable fun recomposeAuroraBackdrop(modifier: Modifier, changedMask: Int, defaultMask: Int): Any = AuroraBackdrop(modifier)
@Composable fun recomposeCapsulePill(modifier: Modifier, onClick: (() -> Unit)?, content: @Composable RowScope.() -> Unit, changedMask: Int, defaultMask: Int): Any =
    CapsulePill(onClick, modifier, content)
@Composable fun recomposeSelrezoOrbMark(size: Float, modifier: Modifier, changedMask: Int, defaultMask: Int): Any = SelrezoOrbMark(size.dp, modifier)

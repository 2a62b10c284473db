package com.selrezo.app.ui.capsule

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.components.Text

// The "capsule" look: cream text and gold accents on glass over a dark aurora backdrop.

/** Main text colour of capsule screens. */
@Composable
fun capText(): Color = Cap.Cream

/** Secondary text colour of capsule screens. */
@Composable
fun capMuted(): Color = Cap.Muted

/** The dark backdrop with a gold and a jade glow; fills its parent. */
@Composable
fun AuroraBackdrop(modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxSize().background(Cap.Ink).drawBehind {
            drawCircle(
                Brush.radialGradient(listOf(Cap.Gold.copy(alpha = 0.16f), Color.Transparent), Offset(size.width * 0.15f, 0f), size.width * 0.9f),
                size.width * 0.9f, Offset(size.width * 0.15f, 0f),
            )
            drawCircle(
                Brush.radialGradient(listOf(Cap.Jade.copy(alpha = 0.22f), Color.Transparent), Offset(size.width, size.height * 0.7f), size.width),
                size.width, Offset(size.width, size.height * 0.7f),
            )
        },
    )
}

/** A translucent glass surface in [shape]; [strong] makes it denser, [tint] colours it. */
fun Modifier.glass(shape: Shape, strong: Boolean = false, tint: Color? = null): Modifier =
    clip(shape)
        .background((tint ?: Color.White).copy(alpha = if (strong) 0.12f else 0.06f))
        .border(1.dp, Color.White.copy(alpha = if (strong) 0.16f else 0.10f), shape)

/** Clickable with an accessibility [label] (and [role]). */
fun Modifier.pressable(onClick: () -> Unit, label: String? = null, role: Role? = null): Modifier =
    clickable(onClickLabel = label, role = role ?: Role.Button, onClick = onClick)

/** A round glass button holding [icon]. */
@Composable
fun GlassIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
) {
    Box(
        modifier.size(size).glass(CircleShape, strong = true).pressable(onClick, contentDescription),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(size * 0.45f), tint = capText())
    }
}

/** A glass pill around [content]; clickable when [onClick] is given. */
@Composable
fun CapsulePill(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    val shape = RoundedCornerShape(50)
    Row(
        modifier.glass(shape, strong = true)
            .then(if (onClick != null) Modifier.pressable(onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** A small upper-case section title. */
@Composable
fun CapSectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text.uppercase(), modifier, color = Cap.Gold.copy(alpha = 0.85f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
}

package com.selrezo.app.ui.capsule

import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
fun capText(): Color = if (capDark()) Cap.cream else Color(0xFF1E1A12)

@Composable
fun capMuted(): Color = if (capDark()) Cap.muted else Color(0xFF6B604B)

/** A clickable with a label and role for accessibility; taps run [onClick]. */
fun Modifier.pressable(onClick: () -> Unit, label: String, role: Role = Role.Button): Modifier =
    clickable(onClickLabel = label, role = role, onClick = onClick)

/** A translucent glass panel of [shape]; [strong] makes it more opaque, [tint] colours it. */
fun Modifier.glass(shape: Shape, strong: Boolean = false, tint: Color? = null): Modifier {
    val fill = (tint ?: Color.White).copy(alpha = if (tint != null) 0.10f else if (strong) 0.12f else 0.06f)
    return clip(shape).background(fill).border(1.dp, Color.White.copy(alpha = 0.08f), shape)
}

/** The page background: the theme colour with a soft gold and teal glow from the top. */
@Composable
fun AuroraBackdrop() {
    val base = MaterialTheme.colorScheme.background
    Box(
        Modifier.fillMaxSize().background(base).background(
            Brush.verticalGradient(listOf(Cap.gold.copy(alpha = 0.14f), Cap.teal.copy(alpha = 0.06f), Color.Transparent)),
        ),
    )
}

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
                cursorBrush = SolidColor(Cap.gold),
            )
        }
    }
}

/** A small gold heading over a group of rows. */
@Composable
fun CapSectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = if (capDark()) Cap.gold else Cap.goldDeep, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

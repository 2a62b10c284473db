package com.selrezo.app.ui.components

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.data.model.MessageStatus
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.ui.theme.SelrezoColors
import kotlin.math.abs
import kotlin.math.sin

/* ═══════════════════════════════════════════════════════════
   Базовые компоненты
   ═══════════════════════════════════════════════════════════ */

/** Анимированный градиентный фон (mesh-blobs, ~14с) */
@Composable
fun AnimatedMeshBg(modifier: Modifier = Modifier) {
    val inf = rememberInfiniteTransition(label = "mesh")
    val t by inf.animateFloat(
        0f, 2f * Math.PI.toFloat(),
        infiniteRepeatable(tween(14000, easing = LinearEasing), RepeatMode.Restart),
        label = "t",
    )
    Canvas(modifier) {
        val blobs = listOf(
            Triple(0.15f, 0.05f, Color(0xFF1F6F5C)),
            Triple(0.85f, 0.85f, Color(0xFFE3B85C)),
            Triple(0.70f, 0.15f, Color(0xFF6B4A22)),
            Triple(0.10f, 0.75f, Color(0xFF1F6F5C)),
        )
        blobs.forEachIndexed { i, (bx, by, col) ->
            val ox = sin(t + i * 1.4f) * 0.12f
            val oy = sin(t * 0.7f + i) * 0.10f
            val cx = size.width * (bx + ox)
            val cy = size.height * (by + oy)
            // The gradient radius equals the circle radius, so each blob fades to transparent
            // exactly at its edge.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(col.copy(alpha = 0.18f), Color.Transparent),
                    center = Offset(cx, cy),
                    radius = size.width * 0.55f,
                ),
                radius = size.width * 0.55f,
                center = Offset(cx, cy),
            )
        }
    }
}

/** Стеклянная карточка */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The card always fills the available width, whatever modifier is passed.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = Color(0xFF141417).copy(alpha = 0.82f),
        contentColor = Color(0xFFF5EBD7),
        border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.09f)),
    ) { Column(Modifier.padding(22.dp), content = content) }
}

/** Градиентная кнопка */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    gradient: List<Color> = SC.GradientPrimary,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = gradient.first(),
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        if (enabled) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.horizontalGradient(gradient), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text,
                    Modifier.padding(vertical = 4.dp),
                    color = Color(0xFF1A1206),
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
}

/* ═══ SelrezoAvatar — фото / градиент / AI-искра ═══ */

// Палитра градиентов по хэшу
private val AVATAR_GRADIENTS: List<List<Color>> = listOf(
    listOf(Color(0xFFD9A441), Color(0xFFA9741F)),
    listOf(Color(0xFFC2414B), Color(0xFF8E1F2B)),
    listOf(Color(0xFF2FA88A), Color(0xFF1F6F5C)),
    listOf(Color(0xFFE07A5F), Color(0xFFB8452E)),
    listOf(Color(0xFF4FA3C7), Color(0xFF1F5F7A)),
    listOf(Color(0xFFF3D27A), Color(0xFFC9973A)),
    listOf(Color(0xFF8E6BB8), Color(0xFF5A3F80)),
)

/** Детерминированный градиент по имени. */
fun avatarGradient(name: String): List<Color> {
    // Each step computes acc * 31 + c.code (shl 5 is * 32), and Int overflow wraps silently. For
    // example, "A" gives 65, and 65 % 7 = 2, so it gets the third pair. "Ab" gives 65 * 31 + 98 =
    // 2113, which picks index 6. An empty name hashes to 0 and gets the first pair.
    val hash = name.fold(0) { acc, c -> (acc shl 5) - acc + c.code }
    return AVATAR_GRADIENTS[kotlin.math.abs(hash) % AVATAR_GRADIENTS.size]
}

/** Декодирует data:URL (base64) в ImageBitmap; non-data URL (http/blob) игнорирует. */
fun decodeAvatar(dataUrl: String?): ImageBitmap? {
    // Only data:image URLs are decoded. Any other URL yields null, so the avatar falls back to a
    // gradient.
    if (dataUrl == null || !dataUrl.startsWith("data:image")) return null
    return try {
        // The payload is everything after the first comma. With no comma, substringAfter returns
        // the whole string. Invalid base64 throws and is turned into null below. decodeByteArray
        // returns null for bytes it cannot read.
        val bytes = Base64.decode(dataUrl.substringAfter(","), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    } catch (_: Throwable) {
        null
    }
}

/**
 * Компонентный аватар — три режима отображения:
 * • avatarUrl задан и декодируется → рисуем фото
 * • ChatType.AI → градиент gradientAI + иконка-искра
 * • иначе → детерминированный градиент + белые инициалы (1-2 буквы)
 */
@Composable
fun SelrezoAvatar(
    name: String,
    type: ChatType,
    online: Boolean = false,
    size: Dp = 48.dp,
    avatarUrl: String? = null,
) {
    // Keyed on avatarUrl, so the base64 decode runs again only when the URL changes, not on every
    // recomposition.
    val bitmap = remember(avatarUrl) { decodeAvatar(avatarUrl) }
    val gradient = if (type == ChatType.AI) SelrezoColors.GradientAI else avatarGradient(name)
    val initials = when (type) {
        ChatType.AI -> "✦"
        // CHANNEL — берем первые 2 символа name (Pravda → PR, Hi → HI).
        ChatType.CHANNEL -> name.take(2).uppercase()
        else -> name.split(" ").take(2)
            .mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("")
    }
    Box(contentAlignment = Alignment.BottomEnd) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Brush.linearGradient(gradient)),
            contentAlignment = Alignment.Center,
        ) {
            // Order matters: a decoded photo wins even for AI chats, and the spark icon shows only
            // when there is no photo.
            when {
                bitmap != null -> Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                type == ChatType.AI -> Icon(
                    SelrezoAiIcons.spark, null,
                    Modifier.size(size * 0.56f), tint = Color.White,
                )
                else -> Text(
                    text = initials.take(2),   // не более 2 букв
                    color = Color.White,
                    fontSize = (size.value * 0.33f).sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The online dot is 27% of the avatar (about 13dp at 48dp). The bgDeep ring with 2dp
        // padding separates it from the avatar edge.
        if (online) Box(Modifier.padding(1.dp)) {
            Box(
                Modifier.size(size * 0.27f).clip(CircleShape)
                    .background(SelrezoColors.BgDeep).padding(2.dp)
            ) {
                Box(Modifier.fillMaxSize().clip(CircleShape).background(SelrezoColors.Online))
            }
        }
    }
}

/** Переключатель */
@Composable
fun SelrezoToggle(enabled: Boolean, onToggle: () -> Unit) {
    // The new checked value is ignored. The caller is expected to flip the state in onToggle.
    Switch(
        checked = enabled, onCheckedChange = { onToggle() },
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = SC.Violet,
            uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
            uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    )
}

/** Маленькая искра метки AI */
@Composable
fun SparkleBadge(size: Dp = 18.dp) {
    Box(
        Modifier.size(size).clip(CircleShape).background(Brush.linearGradient(SC.GradientAI)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            SelrezoAiIcons.spark, null,
            Modifier.size(size * 0.62f),
            tint = Color.White,
        )
    }
}

/** Статус-точка online/busy/away/offline с бордером */
@Composable
fun StatusDot(status: String, size: Dp = 10.dp) {
    // Any unrecognised status string is shown as offline.
    val color = when (status) {
        "online" -> SelrezoColors.Online
        "busy"   -> SelrezoColors.Busy
        "away"   -> SelrezoColors.Away
        else     -> SelrezoColors.Offline
    }
    Box(
        Modifier.size(size).clip(CircleShape).background(SelrezoColors.BgDeep)
            .padding(2.dp)
    ) {
        Box(Modifier.fillMaxSize().clip(CircleShape).background(color))
    }
}

/** Тики доставки сообщений */
@Composable
fun StatusTicks(status: MessageStatus) {
    // Statuses other than these three draw nothing.
    val (count, color, label) = when (status) {
        MessageStatus.READ      -> Triple(2, Color(0xFFE3B85C), "прочитано")
        MessageStatus.DELIVERED -> Triple(2, Color.Gray, "доставлено")
        MessageStatus.SENT      -> Triple(1, Color.Gray, "отправлено")
        else -> return
    }
    StatusDots(count = count, color = color, description = label)
}

@Composable
private fun StatusDots(count: Int, color: Color, description: String) {
    Row(
        Modifier.semantics { contentDescription = description },
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(count) { Box(Modifier.size(6.dp).clip(CircleShape).background(color)) }
    }
}

/** Индикатор «печатает» — три пульсирующие точки */
@Composable
fun TypingDots() {
    val inf = rememberInfiniteTransition(label = "typing")
    val phase by inf.animateFloat(
        0f, 2 * Math.PI.toFloat(),
        infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
        label = "phase",
    )
    Row(Modifier.padding(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        repeat(3) { i ->
            val alpha = (abs(sin(i * 0.5f + phase)) * 0.7f + 0.3f).coerceIn(0f, 1f)
            Box(Modifier.size(7.dp).clip(CircleShape).background(SC.Violet.copy(alpha = alpha)))
        }
    }
}

// Restarts of the components above as the Java dispatchers replay them (the masks are Compose's flags).
@Composable fun recomposeAnimatedMeshBg(modifier: Modifier, changedMask: Int, defaultMask: Int): Any = AnimatedMeshBg(modifier)
@Composable fun recomposeGlassCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit, changedMask: Int, defaultMask: Int): Any =
    GlassCard(modifier, content)
@Composable fun recomposeSparkleBadge(size: Float, changedMask: Int, defaultMask: Int): Any = SparkleBadge(size.dp)
@Composable fun recomposeStatusDot(status: String, size: Float, changedMask: Int, defaultMask: Int): Any = StatusDot(status, size.dp)
@Composable fun recomposeTypingDots(changed: Int): Any = TypingDots()
@Composable fun recomposeStatusDots(count: Int, color: Long, description: String, changed: Int): Any =
    StatusDots(count, Color(color.toULong()), description)
@Composable fun recomposeSelrezoToggle(enabled: Boolean, onToggle: () -> Unit, changed: Int): Any = SelrezoToggle(enabled, onToggle)

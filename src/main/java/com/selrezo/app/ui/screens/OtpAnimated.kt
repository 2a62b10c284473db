package com.selrezo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.ui.components.GlassCard
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState
import kotlinx.coroutines.delay

/** Error red of the animated code step. */
val OtpRed = Color(0xFFFF5A5F)

/**
 * The animated code step. [UiState.otpStatus] drives it: "idle", "loading" while the server checks
 * the code, "error" after a wrong one (the cells shake) and "ok" once it is accepted.
 */
@Composable
fun OtpStepAnimated(vm: SelrezoViewModel, st: UiState) {
    GlassCard { OtpStepAnimatedContent(st.otpStatus, st.otpStatus == "ok", st, vm)(this) }
}

/** Callbacks of the animated step (called from Java). */
object OtpStepAnimatedActions {
    @JvmStatic fun onBack(vm: SelrezoViewModel): Any = vm.onboardingBack()
    @JvmStatic fun onSubmit(vm: SelrezoViewModel): Any = vm.submitOtp()
}

/** Six code cells over one hidden field; they shake on a wrong code. */
@Composable
fun OtpCells(otp: String, status: String, onChange: (String) -> Unit) {
    val shake = remember { Animatable(0f) }
    LaunchedEffect(status) {
        if (status == "error") for (x in listOf(18f, -14f, 10f, -6f, 0f)) shake.animateTo(x, tween(50))
    }
    val focused = remember { mutableStateOf(false) }
    val caret by rememberInfiniteTransition(label = "caret")
        .animateFloat(1f, 0f, infiniteRepeatable(tween(1000, easing = Easing { roundToStep(it) })), label = "caret")
    BasicTextField(
        value = otp,
        onValueChange = { keepOtpDigits(onChange, it) },
        modifier = Modifier.fillMaxWidth().offset { shakeOffset(shake, this) as IntOffset }
            .onFocusChanged { onFocusChanged(focused, it) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        decorationBox = {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(6) { i ->
                    val color = when {
                        status == "error" -> OtpRed
                        status == "ok" -> SC.Green
                        i == otp.length && focused.value -> SC.Violet
                        else -> MaterialTheme.colorScheme.outline
                    }
                    Box(
                        Modifier.weight(1f).height(52.dp).border(1.5.dp, color, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        val digit = otp.getOrNull(i)
                        if (digit != null) OtpDigit(digit.toString())
                        else if (i == otp.length && focused.value) {
                            Box(Modifier.size(2.dp, 22.dp).graphicsLayer { alpha = caret }.background(SC.Violet))
                        }
                    }
                }
            }
        },
    )
}

/** One entered digit; it pops in. */
@Composable
fun OtpDigit(digit: String) {
    val scale = remember { Animatable(0.4f) }
    LaunchedEffect(Unit) { scale.animateTo(1f, spring(dampingRatio = 0.45f)) }
    Text(digit, Modifier.graphicsLayer { cellScale(scale, this) }, fontSize = 24.sp, fontWeight = FontWeight.Bold)
}

/** "Подтвердить": fills up digit by digit and works once all six are in. */
@Composable
fun OtpFillButton(length: Int, status: String, onClick: () -> Unit) {
    val fill by animateFloatAsState(length / 6f, label = "fill")
    val ready = length == 6 && status != "loading" && status != "ok"
    Box(
        Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .then(if (ready) Modifier else Modifier.graphicsLayer { dimAlpha(this) })
            .clickable(enabled = ready, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.align(Alignment.CenterStart).fillMaxHeight().fillMaxWidth(fill)
            .background(Brush.horizontalGradient(SC.GradientPrimary)))
        Text(if (status == "loading") "Проверяем…" else "Подтвердить", fontWeight = FontWeight.Bold)
    }
}

/** The lock over the step; it pulses on a result and turns into the success tile. */
@Composable
fun OtpLockBadge(status: String) {
    val scale = remember { Animatable(1f) }
    LaunchedEffect(status) {
        if (status == "error" || status == "ok") {
            scale.snapTo(1.2f)
            scale.animateTo(1f, spring(dampingRatio = 0.4f))
        }
    }
    Box(Modifier.size(64.dp).graphicsLayer { lockBadgeScale(scale, this) }, contentAlignment = Alignment.Center) {
        if (status == "ok") OtpSuccessTile("✓")
        else {
            val tint = if (status == "error") OtpRed else SC.Violet
            Box(Modifier.size(64.dp).clip(CircleShape).background(tint.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Lock, null, tint = tint)
            }
        }
    }
}

/** The green tile that turns in once the code is accepted. */
@Composable
fun OtpSuccessTile(label: String, modifier: Modifier = Modifier) {
    val turn = remember { Animatable(90f) }
    LaunchedEffect(Unit) { turn.animateTo(0f, tween(350)) }
    Box(
        modifier.size(64.dp).graphicsLayer { successTileRotation(turn, this) }
            .clip(RoundedCornerShape(18.dp)).background(SC.Green),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold) }
}

/** Resend, allowed 30 s after the last code. */
@Composable
fun OtpResendRow(onResend: () -> Unit) {
    val left = remember { mutableIntStateOf(30) }
    LaunchedEffect(left.intValue) {
        if (left.intValue > 0) {
            delay(1000)
            onTick(left)
        }
    }
    TextButton(onClick = { resendClickHandler(onResend, left) }, enabled = left.intValue == 0) {
        Text(
            if (left.intValue > 0) "Отправить код повторно через ${left.intValue} с" else "Отправить код повторно",
            color = if (left.intValue > 0) MaterialTheme.colorScheme.onSurfaceVariant else SC.Violet,
        )
    }
}

// Lambda bodies of the pieces above, also called from the Java lambda classes.

/** The caret blinks: on for the first half of each second, off for the second. */
fun roundToStep(fraction: Float): Float = if (fraction < 0.5f) 0f else 1f

fun onTick(left: MutableIntState): Any = run { left.intValue -= 1 }

fun resendClickHandler(onResend: () -> Unit, left: MutableIntState): Any {
    left.intValue = 30
    return onResend()
}

/** Keeps digits only, at most six. */
fun keepOtpDigits(onChange: (String) -> Unit, text: String): Any = onChange(text.filter { it.isDigit() }.take(6))

fun onFocusChanged(focused: MutableState<Boolean>, focus: FocusState): Any = run { focused.value = focus.isFocused }

/** The cells' offset while they shake; boxed, as the Java lambda class hands it on. */
fun shakeOffset(shake: Animatable<Float, AnimationVector1D>, density: Density): Any =
    with(density) { IntOffset(shake.value.dp.roundToPx(), 0) }

fun cellScale(scale: Animatable<Float, AnimationVector1D>, layer: GraphicsLayerScope): Any =
    layer.run { scaleX = scale.value; scaleY = scale.value }

fun lockBadgeScale(scale: Animatable<Float, AnimationVector1D>, layer: GraphicsLayerScope): Any =
    layer.run { scaleX = scale.value; scaleY = scale.value }

fun successTileRotation(turn: Animatable<Float, AnimationVector1D>, layer: GraphicsLayerScope): Any =
    layer.run { rotationY = turn.value }

fun dimAlpha(layer: GraphicsLayerScope): Any = layer.run { alpha = 0.45f }

@Composable fun recomposeOtpField(otp: String, status: String, onChange: (String) -> Unit, changed: Int): Any =
    OtpCells(otp, status, onChange)

@Composable fun recomposeOtpAction(length: Int, status: String, onClick: () -> Unit, changed: Int): Any =
    OtpFillButton(length, status, onClick)

@Composable fun recomposeResendButton(onResend: () -> Unit, changed: Int): Any = OtpResendRow(onResend)

@Composable fun recomposeDigit(digit: String, changed: Int): Any = OtpDigit(digit)

@Composable fun successTileUpdate(label: String, changedMask: Int, modifier: Modifier, defaultMask: Int): Any =
    OtpSuccessTile(label, modifier)

/*
 * Replaces the Material 3 Text for string content with a drop-in that has the same signature. It
 * first passes the string through SfyI18n.tr, then forwards every argument unchanged. A second,
 * non-composable entry point rebuilds that call as a composable lambda. It runs the lambda
 * directly on a composer handed in from outside and returns whatever the invocation yields.
 */
package com.selrezo.app.ui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.selrezo.app.ui.theme.SfyI18n

/**
 * The defaults mirror Material 3 Text, so files that import this Text compile unchanged, and style
 * still reads LocalTextStyle at the call site.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = LocalTextStyle.current,
) {
    // This call is fully qualified because an unqualified Text with these arguments would resolve
    // to this same function and recurse without end.
    androidx.compose.material3.Text(
        text = SfyI18n.tr(text),
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        onTextLayout = onTextLayout,
        style = style,
    )
}

/**
 * Restart of [Text] as I18nTextLambda replays it (the three masks are Compose's flags). The Java
 * hands in the composer itself, so the text runs as a composable lambda on it.
 */
@JvmName("recomposeText")
@Suppress("UNCHECKED_CAST")
fun recomposeText(
    text: String, modifier: Modifier, color: Color, fontSize: TextUnit, fontStyle: FontStyle?, fontWeight: FontWeight?,
    fontFamily: FontFamily?, letterSpacing: TextUnit, textDecoration: TextDecoration?, textAlign: TextAlign?,
    lineHeight: TextUnit, overflow: TextOverflow, softWrap: Boolean, maxLines: Int, minLines: Int,
    onTextLayout: (TextLayoutResult) -> Unit, style: TextStyle, changed: Int, changed1: Int, defaultMask: Int,
    composer: Composer, force: Int,
): Any {
    // The lambda captures every display argument, so the replay goes through the translating Text
    // above and not the Material one.
    val content: @Composable () -> Unit = {
        Text(
            text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
            textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
        )
    }
    // At runtime a composable lambda takes a composer and a changed-flags int, so the unchecked
    // cast lets it run on the given composer with force as those flags. Its Unit result comes back
    // as Any.
    return (content as (Composer, Int) -> Unit)(composer, force)
}

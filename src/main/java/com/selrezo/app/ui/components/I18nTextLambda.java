/*
 * Captures every argument of a full text composable (styling values, a layout callback and three
 * masks) so the call can be replayed with a fresh Composer and boxed changed flags. Two text
 * composables with the same parameter list share it: one in this package and one in the screens
 * package, picked by the variant. Arguments go out in the order the constructor took them, with
 * composer and changed appended last.
 */
package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.text.style.TextDecoration;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class I18nTextLambda implements Function2 {
    public final FontStyle fontStyle;
    public final FontWeight fontWeight;
    public final TextAlign textAlign;
    public final TextDecoration textDecoration;
    public final Function1 onTextLayout;
    public final FontFamily fontFamily;
    public final String text;
    public final boolean softWrap;
    public final Modifier modifier;
    public final TextStyle style;
    /**
     * Both changed masks are forwarded in this order, after style and ahead of defaultMask.
     */
    public final int changedMask;
    public final int changedMask1;
    public final int defaultMask;
    /**
     * color, fontSize, lineHeight and letterSpacing are kept as raw longs and passed through
     * without conversion.
     */
    public final long color;
    public final long fontSize;
    /**
     * overflow is held as a plain int and forwarded as it is.
     */
    public final int overflow;
    public final int maxLines;
    public final int minLines;
    public final long lineHeight;
    public final long letterSpacing;
    // selects which text composable invoke() calls
    public final int variant;

    /**
     * Each argument is stored in the field of the same name without checks. Nulls are accepted and
     * reach the callee as null.
     */
    public I18nTextLambda(String text, Modifier modifier, long color, long fontSize, FontStyle fontStyle, FontWeight fontWeight, FontFamily fontFamily, long letterSpacing, TextDecoration textDecoration, TextAlign textAlign, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, Function1 onTextLayout, TextStyle style, int changedMask, int changedMask1, int defaultMask, int variant) {
        this.variant = variant;
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.fontWeight = fontWeight;
        this.fontFamily = fontFamily;
        this.letterSpacing = letterSpacing;
        this.textDecoration = textDecoration;
        this.textAlign = textAlign;
        this.lineHeight = lineHeight;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.onTextLayout = onTextLayout;
        this.style = style;
        this.changedMask = changedMask;
        this.changedMask1 = changedMask1;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // Variant 0 calls recomposeText in this package. Any other value calls recomposeI18nText
        // in the screens package, which must be fully qualified because the bare name I18nTextKt
        // resolves to this package's class.
        switch (this.variant) {
            case 0:
                return I18nTextKt.recomposeText(this.text, this.modifier, this.color, this.fontSize, this.fontStyle, this.fontWeight, this.fontFamily, this.letterSpacing, this.textDecoration, this.textAlign, this.lineHeight, this.overflow, this.softWrap, this.maxLines, this.minLines, this.onTextLayout, this.style, this.changedMask, this.changedMask1, this.defaultMask, composer, changed);
            default:
                return com.selrezo.app.ui.screens.I18nTextKt.recomposeI18nText(this.text, this.modifier, this.color, this.fontSize, this.fontStyle, this.fontWeight, this.fontFamily, this.letterSpacing, this.textDecoration, this.textAlign, this.lineHeight, this.overflow, this.softWrap, this.maxLines, this.minLines, this.onTextLayout, this.style, this.changedMask, this.changedMask1, this.defaultMask, composer, changed);
        }
    }
}

/*
 * Re-runs one of four composables, passing two stored values and stored flags, then the Composer
 * and the int of change flags supplied at invoke time. The two values are kept as Object, and
 * their real types depend on the variant: String and Modifier for 0, Function0 and Function4 for
 * 1, Chat and Function0 for 2, and Function0 and Function1 otherwise.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.selrezo.app.data.model.Chat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ComposableContentDelegate implements Function2 {
    // Selects which composable this instance restarts.
    public final int variant;
    public final Object first;
    public final Object second;
    public final int flags;

    /**
     * Flags come first in this constructor, ahead of the variant. A first or second value of the
     * wrong type is not caught here, only later when invoke casts it, as a ClassCastException.
     */
    public ComposableContentDelegate(int flags, int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        switch (variant) {
            case 0:
                {
                    Modifier modifier = (Modifier) this.second;
                    return MediaViewerKt.mediaImageContent((String) first, modifier, flags, composer, changed);
                }
            case 1:
                {
                    Function4 content = (Function4) this.second;
                    return ScreensKt.sheetContent((Function0) first, content, flags, composer, changed);
                }
            case 2:
                {
                    Function0 onClick = (Function0) this.second;
                    return ScreensKt.chatHeaderContent((Chat) first, onClick, flags, composer, changed);
                }
            default:
                {
                    Function1 onAction = (Function1) this.second;
                    return ScreensKt.actionBarContent((Function0) first, onAction, flags, composer, changed);
                }
        }
    }
}

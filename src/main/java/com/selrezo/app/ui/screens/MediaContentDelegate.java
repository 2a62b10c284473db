/*
 * Re-runs one of four small composables, each taking a content value, an enabled flag, a click
 * callback and the stored flags, followed by the Composer and change flags handed to invoke.
 * Content is held as Object: a String for variants 0 to 2 and an ImageVector for any other
 * variant.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MediaContentDelegate implements Function2 {
    // Selects which composable this instance restarts.
    public final int variant;
    public final Object content;
    public final boolean enabled;
    public final Function0 onClick;
    public final int flags;

    /**
     * Only the content changes type between variants. Giving a String with variant 3, or an
     * ImageVector with 0 to 2, fails with ClassCastException when invoked, not here.
     */
    public MediaContentDelegate(Object content, boolean enabled, Function0 onClick, int flags, int variant) {
        this.variant = variant;
        this.content = content;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    // Both invoke arguments are cast inside each branch, and a null changedArg
                    // throws NullPointerException on unboxing.
                    return MediaViewerKt.mediaItemContent((String) content, enabled, onClick, flags, composer,
                            changed);
                }
            case 1:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    return ScreensKt.labelChipContent((String) content, enabled, onClick, flags, composer, changed);
                }
            case 2:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    return ScreensKt.labelButtonContent((String) content, enabled, onClick, flags, composer,
                            changed);
                }
            // Any variant past 2 lands here, so the icon button needs ImageVector content.
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = (Integer) changedArg;
                    return ScreensKt.iconButtonContent((ImageVector) content, enabled, onClick, flags, composer,
                            changed);
                }
        }
    }
}

/*
 * Packages a content object, a callback and two masks so that one of three composables can be
 * replayed with a Composer and boxed changed flags: a new-chat floating button, an OTP action or a
 * glass card. Each constructor fixes the variant and, with it, what content and action hold.
 * action is typed as the common kotlin.Function so that both Function0 and Function3 fit.
 */
package com.selrezo.app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.selrezo.app.ui.screens.ContactScreensKt;
import com.selrezo.app.ui.screens.OtpAnimatedKt;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComponentsContentLambda implements Function2 {
    /**
     * A Modifier for variants 0 and 1, and a String for variant 2.
     */
    public final Object content;
    /**
     * A Function3 for variant 0, and a Function0 for variants 1 and 2.
     */
    public final Function action;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    public ComponentsContentLambda(Function0 action, Modifier content, int changedMask, int defaultMask) {
        this.variant = 1;
        this.action = action;
        this.content = content;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public ComponentsContentLambda(Modifier content, Function3 action, int changedMask, int defaultMask) {
        this.variant = 0;
        this.content = content;
        this.action = action;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public ComponentsContentLambda(int changedMask, String content, Function0 action, int defaultMask) {
        this.variant = 2;
        this.changedMask = changedMask;
        this.content = content;
        this.action = action;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        // The glass card is the default branch, so variant 0 reaches it without a case of its own.
        switch (this.variant) {
            case 1:
                return ContactScreensKt.recomposeNewChatFab((Function0) this.action, (Modifier) this.content, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            case 2:
                return OtpAnimatedKt.recomposeOtpAction(this.changedMask, (String) this.content, (Function0) this.action, this.defaultMask, (Composer) composerArg, changed);
            default:
                return ComponentsKt.recomposeGlassCard((Modifier) this.content, (Function3) this.action, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
        }
    }
}

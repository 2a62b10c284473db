/*
 * Bundles the arguments for one of three composables (a gold button, a contact row or the new-chat
 * screen) into one Function2 that replays the call with a supplied Composer and changed flags.
 * Each constructor fixes the variant and stores its arguments in the generic first, second and
 * third slots, whose runtime types differ per variant. invoke() casts them back to what its callee
 * expects. Both masks pass through untouched.
 */
package com.selrezo.app.ui.capsule;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.selrezo.app.data.api.ServerContactDto;
import com.selrezo.app.data.model.Chat;
import com.selrezo.app.ui.screens.ContactScreensKt;
import com.selrezo.app.viewmodel.SelrezoViewModel;
import com.selrezo.app.viewmodel.UiState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CapsuleContentLambda implements Function2 {
    /**
     * Slot types by variant: 0 holds String, Modifier, ImageVector; 1 holds ServerContactDto,
     * Boolean, Function2; 2 holds SelrezoViewModel, UiState, Chat.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Function0 action;
    public final int changedMask;
    public final int defaultMask;
    // selects which composable invoke() calls
    public final int variant;

    /**
     * The label is the fifth parameter but is stored as first, and the callee receives it first,
     * ahead of the action.
     */
    public CapsuleContentLambda(int changedMask, int defaultMask, Modifier second, ImageVector third, String first, Function0 action) {
        this.variant = 0;
        this.first = first;
        this.action = action;
        this.second = second;
        this.third = third;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public CapsuleContentLambda(SelrezoViewModel first, UiState second, Chat third, Function0 action, int changedMask, int defaultMask) {
        this.variant = 2;
        this.first = first;
        this.second = second;
        this.third = third;
        this.action = action;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    public CapsuleContentLambda(ServerContactDto first, Boolean second, Function0 action, Function2 third, int changedMask, int defaultMask) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.action = action;
        this.third = third;
        this.changedMask = changedMask;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed = ((Integer) changedArg).intValue();
        // Only the constructors set variant, and only to 0, 1 or 2, so default is reached only by
        // variant 2.
        switch (this.variant) {
            case 0:
                return CapsuleKitKt.recomposeGoldButton((String) this.first, this.action, (Modifier) this.second, (ImageVector) this.third, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            case 1:
                // Casting to Boolean does not unbox, so a null second slot reaches the callee as
                // null instead of failing here.
                return ContactScreensKt.recomposePersonRow((ServerContactDto) this.first, (Boolean) this.second, this.action, (Function2) this.third, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
            default:
                return ContactScreensKt.recomposeNewChatScreen((SelrezoViewModel) this.first, (UiState) this.second, (Chat) this.third, this.action, this.changedMask, this.defaultMask, (Composer) composerArg, changed);
        }
    }
}

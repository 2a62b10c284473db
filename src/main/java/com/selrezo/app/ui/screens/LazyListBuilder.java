/*
 * Turns a captured list and Context into a LazyListScope builder block. Compose calls it with the
 * scope, and classId chooses whether ProfileCapsuleKt adds link rows or file rows.
 */
package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyListBuilder implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Context context;
    public final List items;

    /**
     * Unlike the other shared lambdas here, classId comes first in this constructor.
     */
    public LazyListBuilder(int classId, Context context, List items) {
        this.classId = classId;
        this.context = context;
        this.items = items;
    }

    @Override
    public final Object invoke(Object value) {
        // The cast happens before the switch, so a receiver that is not a LazyListScope fails for
        // every classId.
        LazyListScope scope = (LazyListScope) value;
        switch (this.classId) {
            case 0:
                // Both branches pass items, then context, then the scope. Any value other than 0
                // adds file items.
                return ProfileCapsuleKt.addLinkItems(this.items, this.context, scope);
            default:
                return ProfileCapsuleKt.addFileItems(this.items, this.context, scope);
        }
    }
}

/*
 * Adds items for the current selection to a LazyListScope from a shared SnapshotStateList. Variant
 * 0 uses NewChatListItems.buildSelectedRow and every other value uses
 * NewChatSelectedRow.populateSelectedRow.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import kotlin.jvm.functions.Function1;

public final class ListScopeDelegate implements Function1 {
    // Selects which lambda body this instance runs.
    public final int variant;
    public final SnapshotStateList selected;

    public ListScopeDelegate(SnapshotStateList selected, int variant) {
        this.variant = variant;
        this.selected = selected;
    }

    @Override
    public final Object invoke(Object value) {
        switch (variant) {
            case 0:
                // The scope cast happens inside each branch, so a non-LazyListScope argument
                // throws ClassCastException either way.
                return NewChatListItems.buildSelectedRow(selected, (LazyListScope) value);
            default:
                return NewChatSelectedRow.populateSelectedRow(selected, (LazyListScope) value);
        }
    }
}

package com.selrezo.app.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyListBuilder implements Function1 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final Context context;
    public final List links;

    /**
     * The same list and context go to both branches. classId 0 adds link items, and any other
     * value adds file items.
     */
    public LazyListBuilder(int i, Context context, List list) {
        this.classId = i;
        this.context = context;
        this.links = list;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.classId;
        // The argument is the LazyListScope receiver that the items are added to.
        LazyListScope $this$LazyColumn = (LazyListScope) obj;
        switch (i) {
            case 0:
                return ProfileCapsuleKt.addLinkItems(this.links, this.context, $this$LazyColumn);
            default:
                return ProfileCapsuleKt.addFileItems(this.links, this.context, $this$LazyColumn);
        }
    }
}

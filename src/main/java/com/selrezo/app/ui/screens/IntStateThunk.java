/*
 * Captures an int index and a MutableState so that a click can run a chat-list or story helper
 * later with both. The classId fixed at construction picks which of three helpers receives them.
 */
package com.selrezo.app.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class IntStateThunk implements Function0 {
    // Selects which call site this shared lambda serves.
    public final int classId;
    public final int index;
    public final MutableState state;

    /**
     * Callers pass classId last, after the index and the state.
     */
    public IntStateThunk(int index, MutableState state, int classId) {
        this.classId = classId;
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Value 0 selects the pager helper and 1 the story helper. All other values select
        // updateChatListState.
        switch (this.classId) {
            case 0:
                return ChatListPagerItems.selectIndex(this.index, this.state);
            case 1:
                return ScreensKt.storyProgress(this.index, this.state);
            default:
                return ScreensKt.updateChatListState(this.index, this.state);
        }
    }
}

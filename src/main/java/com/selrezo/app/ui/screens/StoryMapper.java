/*
 * Passes an Integer index and a Story to ChatListHeaderItems.storyKey and returns its result; it
 * holds no state.
 */
package com.selrezo.app.ui.screens;

import com.selrezo.app.data.model.Story;

import kotlin.jvm.functions.Function2;

public final class StoryMapper implements Function2 {
    @Override
    public final Object invoke(Object index, Object story) {
        return ChatListHeaderItems.storyKey((Integer) index, (Story) story);
    }
}

/*
 * Draws the story at index i as a bubble that shows whether it was viewed. A tap marks the story
 * viewed and then stores i in storyIdx.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrezo.app.data.model.Story
import com.selrezo.app.viewmodel.SelrezoViewModel

class StoryItemContent(
    private val items: List<Any>,
    private val vm: SelrezoViewModel,
    private val storyIdx: MutableState<Int?>
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val story = items[i] as Story
        // The label is the author name up to its first space, or the whole name if it has no
        // space.
        StoryBubble(
            story.authorName.split(" ").first(),
            story.viewed,
            { vm.markStoryViewed(story.id); storyIdx.value = i }
        )
    }
}

/*
 * Turns a list of chats and the view model into a lazy-list item whose InfoCard holds the
 * common-groups rows.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Chat
import com.selrezo.app.viewmodel.SelrezoViewModel

class CommonGroupsItem(
    private val commonGroups: List<Chat>,
    private val vm: SelrezoViewModel
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        InfoCard(
            content = CommonGroupsCardContent(
                commonGroups = commonGroups,
                vm = vm
            )
        )
    }
}

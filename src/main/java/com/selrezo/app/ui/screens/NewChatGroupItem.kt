/*
 * Draws one person as a 62 dp wide column: a 50 dp direct-chat avatar built from the name and
 * avatar URL, with a one-line name label centred below it.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.model.ChatType
import com.selrezo.app.ui.components.SelrezoAvatar

private class NewChatGroupItem(
    private val items: List<ServerContactDto>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val c = items[index]
        Column(Modifier.width(62.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            SelrezoAvatar(c.name, ChatType.DM, size = 50.dp, avatarUrl = c.avatar)
            // Keeps only the text before the first space, so "First Last" becomes "First". A name
            // with no space is shown whole, and an ellipsis cuts it if it is still too wide.
            Text(c.name.split(" ").first(), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }

}

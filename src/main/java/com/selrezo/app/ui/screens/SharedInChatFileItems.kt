package com.selrezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.MessageContent

/**
 * Adds one row per shared file message to the "shared in chat" list.
 * Tapping a row opens the file externally.
 */
internal fun LazyListScope.SharedInChatFileItems(
    files: List<Message>,
    ctx: Context,
) {
    items(files.size) { i ->
        val msg = files[i]
        // Every message in files must carry File content; any other content type makes this cast
        // throw ClassCastException.
        val file = msg.content as MessageContent.File
        // A size of zero or less shows the generic label instead of a formatted byte count.
        SharedRow(
            icon = Icons.Default.Description,
            title = file.name,
            subtitle = if (file.sizeBytes > 0L) fmtBytes(file.sizeBytes) else "Файл",
            meta = fmtDate(msg.timestamp),
            onClick = { openExternal(ctx, file.uri) },
        )
    }
}

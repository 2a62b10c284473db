package com.selrezo.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import com.selrezo.app.data.model.Message

// One row of the shared links list; a tap opens the link externally.
private class SharedLinkItem(
    private val links: List<Pair<Message, String>>,
    private val ctx: Context,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val (msg, url) = links[i]
        // Title is the host without "www."; falls back to the raw url when it can't be parsed.
        val host = runCatching {
            val safeUrl = if (url.startsWith("www.")) "https://$url" else url
            Uri.parse(safeUrl).host?.removePrefix("www.")
        }.getOrNull() ?: url
        SharedRow(Icons.Default.Link, host, url, fmtDate(msg.timestamp)) {
            onLinkSelected(ctx, url)
        }
    }

    private fun onLinkSelected(ctx: Context, url: String) {
        openExternal(ctx, url)
    }
}

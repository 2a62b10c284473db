/*
 * Renders an invite-sharing action row whose tap hands the context to
 * ShareInviteAction.shareAppInvite. The companion's shareAppInvite builds a plain-text send intent
 * carrying a fixed invitation message and launches it through the system chooser.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable

internal class ShareInviteItem(private val ctx: Context) {
    @Composable
    fun LazyItemScope.Content() {
        NewChatAction(Icons.Default.Share, "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f \u0441\u0441\u044b\u043b\u043a\u043e\u0439") {
            ShareInviteAction.shareAppInvite(ctx)
        }
    }

    companion object {
        internal fun shareAppInvite(context: Context) {
            // createChooser makes the system show its picker with the given title on every share,
            // rather than going straight to a remembered default app.
            context.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(
                            Intent.EXTRA_TEXT,
                            "\u0414\u0430\u0432\u0430\u0439 \u043e\u0431\u0449\u0430\u0442\u044c\u0441\u044f \u0432 Selrezo \u2014 \u0431\u044b\u0441\u0442\u0440\u044b\u0439 \u043c\u0435\u0441\u0441\u0435\u043d\u0434\u0436\u0435\u0440 \u0441\u043e \u0437\u0432\u043e\u043d\u043a\u0430\u043c\u0438 \u0438 \u0418\u0418-\u0430\u0441\u0441\u0438\u0441\u0442\u0435\u043d\u0442\u043e\u043c: https://messenger.example",
                        ),
                    "\u041f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c \u0432 Selrezo",
                ),
            )
        }
    }
}

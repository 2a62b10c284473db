/*
 * Renders the translation block shown under a message, padded by 9dp on every side. While
 * translation.loading is true, it shows only a teal icon and a progress label at 0.7 alpha of the
 * text colour tc. Once loading ends, it shows a header row with the target language, the result
 * text at 14sp, and a link-styled button. That button is the only interaction, and it delegates
 * the closing to TranslationCloseAction.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.data.model.Message
import com.selrezo.app.data.model.Translation
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel

/**
 * The translation is passed in separately from msg, so the block renders this object; msg is only
 * forwarded to the close action.
 */
internal class TranslationContent(
    private val translation: Translation,
    private val tc: Color,
    private val vm: SelrezoViewModel,
    private val chatId: String,
    private val msg: Message
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(9.dp)) {
            // The loading flag takes precedence. While it is true, no header, result or close
            // button is drawn, even if a result is already set.
            if (translation.loading) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Translate, null, modifier = Modifier.size(14.dp), tint = SC.Teal)
                    Spacer(Modifier.width(6.dp))
                    Text("Переводим…", color = tc.copy(alpha = 0.7f), fontSize = 12.sp)
                }
            } else {
                Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Translate, null, modifier = Modifier.size(12.dp), tint = SC.Teal)
                    // The header names the target language by its nativeName, followed by a fixed
                    // suffix in the same teal as the icon.
                    Text(
                        " ${translation.targetLang.nativeName} • авто",
                        color = SC.Teal, fontSize = 10.sp, fontWeight = FontWeight.Bold
                    )
                }
                // A finished translation with a null result shows an ellipsis placeholder instead
                // of empty space.
                Text(
                    translation.result ?: "…",
                    color = tc, fontSize = 14.sp, lineHeight = 20.sp
                )
                Spacer(Modifier.height(5.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Zero content padding lets the button sit tight against the text above it.
                    // Its click passes msg, vm and chatId to
                    // TranslationCloseAction.closeTranslationLink.
                    TextButton(
                        onClick = { TranslationCloseAction.closeTranslationLink(msg, vm, chatId) },
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // Half alpha on tc matches the dimmed tint TranslateStateIcon uses when
                        // there is no translation.
                        Text(
                            "закрыть перевод",
                            color = tc.copy(alpha = 0.5f), fontSize = 10.sp
                        )
                    }

                }
            }
        }
    }
}

/*
 * Maps each AI mode to its vector icon, using the custom sparkle for the assistant mode and
 * rounded Material icons for the others.
 */
package com.selrezo.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Code
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Summarize
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.ui.graphics.vector.ImageVector
import com.selrezo.app.data.model.AiMode

/** AI モード→アイコン（Material アイコン＋独自マーク）。 */
fun aiModeIcon(m: AiMode): ImageVector = when (m) {
    // The when has no else branch, so a new AiMode case will not compile until it is mapped here.
    AiMode.ASSISTANT -> SelrezoAiIcons.spark
    AiMode.TRANSLATE -> Icons.Rounded.Translate
    AiMode.EDITOR -> Icons.Rounded.EditNote
    AiMode.CODER -> Icons.Rounded.Code
    AiMode.SUMMARY -> Icons.Rounded.Summarize
    AiMode.CREATIVE -> Icons.Rounded.Palette
}

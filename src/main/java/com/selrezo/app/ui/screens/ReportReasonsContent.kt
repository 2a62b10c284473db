/*
 * Shows report reasons for one message as full-width buttons under a note that the report goes to
 * moderation and the other party will not learn who sent it. Clicking a reason passes the model,
 * the message id mid, that reason's code and the reportMsg state to
 * ReportSubmitAction.reportAndDismiss.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.SelrezoViewModel

class ReportReasonsContent(
    private val model: SelrezoViewModel,
    private val mid: String,
    private val reportMsg: androidx.compose.runtime.MutableState<String?>
) {
    @Composable
    operator fun invoke() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Жалоба уйдёт модерации Selrezo. Собеседник не узнает, кто пожаловался.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // Each pair maps a fixed code to its Russian label, and only the code is passed on, so a
        // label can change without changing what is reported.
        listOf(
            "spam" to "Спам",
            "abuse" to "Оскорбления",
            "fraud" to "Мошенничество",
            "violence" to "Угрозы или насилие",
            "other" to "Другое"
        ).forEach { (code, lbl) ->
            TextButton(onClick = { ReportSubmitAction.reportAndDismiss(model, mid, code, reportMsg) }, modifier = Modifier.fillMaxWidth()) {
                Text(lbl, modifier = Modifier.fillMaxWidth())
            }
        }
    }
    }
}

/*
 * Renders the terms-of-use step inside a caller's column: a title, a fixed-height scrolling list
 * of clauses, an agreement row with a checkbox, and a continue button. Agreement is read from the
 * UiState passed in and written back only through vm.setTosAgreed, so what is shown depends on the
 * state the caller supplies. The button gets st.tosAgreed and calls vm.acceptTos. Each clause
 * pairs an importance flag with its text, and addClauses turns such a list into lazy list items.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrezo.app.ui.components.GradientButton
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

/**
 * The state snapshot is held as given, so the checkbox shows whatever tosAgreed value this
 * instance was built with.
 */
class TosStepContent(
    private val vm: SelrezoViewModel,
    private val st: UiState,
    private val clauses: List<Pair<Boolean, String>>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
                Text(
                    "Условия использования",
                    Modifier.padding(bottom = 12.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // The fixed 220 dp height keeps a long clause list scrolling within its own box,
                // so the checkbox and button stay below it.
                LazyColumn(
                    Modifier.height(220.dp),
                    content = {
                        TosStepActions.listContent(clauses, this)
                    }
                )
                // The whole row is clickable so tapping the label also flips agreement; clip comes
                // before clickable so the touch feedback follows the rounded corners.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { toggleTosAgreed(vm, st) }
                        .padding(horizontal = 4.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val tosAgreed = st.tosAgreed
                    // The checkbox hands over its new value, while the row toggles from the
                    // current state; both paths end in vm.setTosAgreed.
                    Checkbox(
                        tosAgreed,
                        { setTosAgreed(vm, it) },
                        colors = CheckboxDefaults.colors(checkedColor = SC.Violet)
                    )
                    Text("Я прочитал(а) и принимаю условия", fontSize = 13.sp)
                }
                Spacer(Modifier.height(10.dp))
                GradientButton(
                    "Продолжить →",
                    vm::acceptTos,
                    Modifier.fillMaxWidth(),
                    st.tosAgreed
                )
    }

    companion object {
    fun addClauses(list: List<Pair<Boolean, String>>, scope: LazyListScope) {
        // A null key makes items keyed by position, and the content-type lambda reads list[it] but
        // returns null, giving every item the same type.
        scope.items(
            list.size,
            null,
            { list[it]; null }
        ) { i ->
            // A true flag marks a clause that is shown highlighted in red with a shield icon.
            val (important, clauseText) = list[i]
            // Important clauses get a 10% red tint, the others a half-transparent surfaceVariant.
            val bgColor =
                if (important) Color.Red.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surfaceVariant.copy(
                    alpha = 0.5f
                )
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 7.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(bgColor)
                    .then(
                        if (important) Modifier.border(
                            1.dp,
                            Color.Red.copy(alpha = 0.3f),
                            RoundedCornerShape(12.dp)
                        ) else Modifier
                    )
                    .padding(11.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Important clauses show a shield instead of a number, but numbering follows the
                // list index: with clause 0 important, clause 1 is labelled "2.".
                if (important) Icon(
                    Icons.Default.Shield,
                    null,
                    Modifier
                        .size(16.dp)
                        .padding(top = 2.dp),
                    tint = SC.Red
                )
                else Text(
                    "${i + 1}.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    clauseText,
                    color = if (important) SC.Red else MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = if (important) FontWeight.SemiBold else FontWeight.Normal,
                    lineHeight = 19.sp
                )
            }
        }
    }
    }

    /**
     * Flips relative to the held snapshot: if st.tosAgreed is false, true is sent.
     */
    private fun toggleTosAgreed(vm: SelrezoViewModel, st: UiState) {
        vm.setTosAgreed(!st.tosAgreed)
    }

    private fun setTosAgreed(vm: SelrezoViewModel, agreed: Boolean) {
        vm.setTosAgreed(agreed)
    }
}

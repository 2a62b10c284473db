/*
 * Lists disappearing-message durations as radio rows in the TTL dialog. Each pair in opts holds a
 * duration in seconds and its label, and a tap passes those seconds to vm.setDisappearing and
 * closes the dialog through ttlOpen. A radio shows as selected when its seconds equal
 * st.disappearingTtl, so the shown choice follows UiState rather than local state.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.UiState

@Composable
internal fun DisappearingTtlOptions(
    opts: List<Pair<Int, String>>,
    vm: SelrezoViewModel,
    st: UiState,
    ttlOpen: MutableState<Boolean>,
) {
    Column {
        // Caption: new messages in this chat will disappear after the chosen time.
        Text(
            "Новые сообщения в этом чате будут исчезать через выбранное время.",
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // Builds one row per option, in opts order. If no seconds value matches the current TTL,
        // no radio is selected, and duplicate seconds values would both show as selected.
        for ((secs, labelText) in opts) {
            // Picking an option applies it and closes the dialog.
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = remember(vm, secs) {
                        {
                            vm.setDisappearing(secs)
                            ttlOpen.value = false
                        }
                    })
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Repeats the row's action, so a tap directly on the radio button behaves the same
                // as a tap on the row.
                RadioButton(
                    selected = st.disappearingTtl == secs,
                    onClick = remember(vm, secs) {
                        {
                            vm.setDisappearing(secs)
                            ttlOpen.value = false
                        }
                    },
                )
                Text(labelText, fontSize = 15.sp)
            }
        }
    }
}

/*
 * Draws one session row: an icon chosen by platform, the device name, a status line, and a
 * "Завершить" button for any session that is not the current one. The button goes through
 * TerminateSessionAction to the companion function, which passes the session id to terminateDevice
 * on the view model.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrezo.app.data.api.SessionDto
import com.selrezo.app.ui.theme.SC
import com.selrezo.app.viewmodel.SelrezoViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceRowContent(private val dto: SessionDto, private val vm: SelrezoViewModel) {
    companion object {
        @JvmStatic
        fun terminateSession(m: SelrezoViewModel, d: SessionDto) {
            m.terminateDevice(d.id)
        }
    }

    @Composable
    fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the exact string "android" selects the first icon; every other platform value
            // gets the second.
            val icon = if (dto.platform == "android") "\uD83D\uDCF1" else "\uD83D\uDCBB"
            Text(icon, fontSize = 22.sp)
            Spacer(Modifier.width(10.dp))
            // weight(1F) takes the width left after the icon and spacer, which pushes the button
            // to the end of the row.
            Column(modifier = Modifier.weight(1F), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                val rawName = dto.device
                val name = if (rawName.isBlank()) "Устройство" else rawName
                Text(name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The current session gets a fixed online label in green; other sessions show last
                // activity and IP in the theme's muted colour.
                val info = if (dto.current) {
                    "Это устройство · в сети"
                } else {
                    val la = dto.lastActive
                    val laStr = if (la != null) {
                        // lastActive is read as epoch milliseconds and shown as day.month
                        // hour:minute in the default locale, with no year; a missing value becomes
                        // a dash.
                        SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(la.toLong()))
                    } else {
                        "—"
                    }
                    // With no lastActive and a blank ip, the line reads "Активность: —".
                    val ipPart = if (dto.ip.isBlank()) "" else " · " + dto.ip
                    "Активность: " + laStr + ipPart
                }
                val infoColor = if (dto.current) {
                    SC.Green
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(info, color = infoColor, fontSize = 11.sp)
            }
            if (!dto.current) {
                TextButton(onClick = remember(vm, dto) { { -> TerminateSessionAction.terminateSession(vm, dto) } }, content = { Text("Завершить") })
            }
        }
    }
}

/** A device's "Завершить" (also called by ScreenActionCallback). */
internal object TerminateSessionAction {
    @JvmStatic fun terminateSession(vm: SelrezoViewModel, d: SessionDto): Any = DeviceRowContent.terminateSession(vm, d)
}

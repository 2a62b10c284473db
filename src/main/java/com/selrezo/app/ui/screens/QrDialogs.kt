/*
 * Shows three dialogs, each driven by a state flow on vm: the user's own QR code with a scan
 * button, the chat's encryption and safety-code notice, and a prompt to approve a QR login from
 * another device. Each dialog appears only while its flow holds a showing value: qrOpen true,
 * safetyCode non-null or qrConfirm non-null. Buttons and dismissals go through small top-level
 * functions and action objects that clear or answer that state, so the dialog leaves on the next
 * recomposition. A scanned code goes to handleScannedQr, and the safety code is laid out four
 * groups to a row.
 */
package com.selrezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.confirmQrLogin

@Composable fun QrDialogs(vm: SelrezoViewModel) {
    // collectAsState recomposes this function whenever either flow emits, which is what opens and
    // closes the dialogs below.
    val qrOpen by vm.qrOpen.collectAsState()
    val confirm by vm.qrConfirm.collectAsState()
    val ctx = LocalContext.current
    if (qrOpen) {
        // This state lives inside the if block, so it is forgotten when the dialog closes. Each
        // reopening starts empty, showing the spinner, and fetches the id again.
        var myQr by remember { mutableStateOf("") }
        // Runs once each time the dialog enters composition, not on every recomposition.
        LaunchedEffect(Unit) { myQr = vm.getMyId() }
        AlertDialog(onDismissRequest = { QrDialogDismissAction.onDismiss(vm) },
            confirmButton = { TextButton(onClick = { QrScanAction.startQrScan(ctx, vm) }) { Text("Сканировать QR-код") } },
            dismissButton = { TextButton(onClick = { QrDialogDismissAction.onDismiss(vm) }) { Text("Закрыть") } },
            title = { Text("QR-код") },
            text = {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.size(220.dp).clip(RoundedCornerShape(16.dp)).background(Color.White).padding(10.dp),
                        contentAlignment = Alignment.Center) {
                        // trimEnd('/') stops a doubled slash. A base ending in "api/" with id 42
                        // gives "api/auth/qr/user/42.png", and a base without the slash gives the
                        // same result.
                        if (myQr.isNotEmpty()) AsyncImageView(vm.apiClient.apiBase.trimEnd('/') + "/auth/qr/user/$myQr.png",
                            "Мой QR-код", Modifier.fillMaxSize()) else CircularProgressIndicator()
                    }
                    Text("Покажите этот код — по нему вас добавят в контакты.", fontSize = 13.sp,
                        textAlign = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
                    Text("Чтобы войти в Selrezo Web на компьютере, откройте messenger.example → «Войти по QR-коду» и отсканируйте код с экрана. Второй телефон: на нём нажмите «Войти по QR-коду с основного телефона» и отсканируйте код отсюда (до 4 устройств).",
                        fontSize = 12.sp, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp))
                }
            })
    }
    // Safety-code dialog.
    vm.safetyCode.collectAsState().value?.let { (name, code) ->
        AlertDialog(onDismissRequest = { SafetyCodeDismissAction.onDismiss(vm) },
            confirmButton = { TextButton(onClick = { SafetyCodeDismissAction.onDismiss(vm) }) { Text("Понятно") } },
            title = { Text("Шифрование") },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    // A null code selects the "encryption not yet on" text and skips the code
                    // block below.
                    Text(if (code != null) "Сообщения, файлы и звонки в чате «$name» защищены сквозным шифрованием. Прочитать их можете только вы и собеседник — сервер Selrezo их не видит." else "Шифрование в этом чате включится, когда у всех участников будет новая версия Selrezo. Пока сообщения передаются как раньше.", fontSize = 14.sp)
                    if (code != null) {
                        Text("Код безопасности", modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
                            color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
                        // The code is split on single spaces, cut into rows of four groups, and
                        // each row's groups are joined by two spaces. For "a b c d e f", the first
                        // row is "a  b  c  d" and the second is "e  f".
                        Text(code.split(" ").chunked(4).joinToString("\n") { SafetyCodeGroupsText.onResults(it) },
                            fontSize = 17.sp, fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                        Text("Сверьте код с собеседником — лично или по телефону. Совпадает — значит, переписку никто не подменяет. Код меняется, если кто-то вошёл на новом устройстве.",
                            fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 10.dp))
                    }
                }
            })
    }

    // Closing the dialog by any route, including a tap outside, calls confirmQrLogin(false, id), so
    // no path leaves the request unanswered.
    confirm?.let { (_, device, ip) ->
        // A device named "Selrezo для …" is a second phone; anything else is the web client.
        val isPhone = device.contains("Selrezo для")
        // The dismiss route answers false through onQrDismiss, matching what «Отмена» does through
        // onQrCancel.
        AlertDialog(onDismissRequest = { onQrDismiss(vm) },
            confirmButton = {
                TextButton(onClick = { onQrConfirm(vm) }) { Text(if (isPhone) "Связать" else "Войти") }
            },
            dismissButton = {
                TextButton(onClick = { onQrCancel(vm) }) { Text("Отмена") }
            },
            title = { Text(if (isPhone) "Связать телефон?" else "Войти в Selrezo Web?") },
            text = { Text("Устройство: $device" + (if (ip.isNotBlank()) "\nIP: $ip" else "") + "\n\n" +
                if (isPhone) "Этот телефон увидит ваши чаты, а этот основной телефон останется в аккаунте. Подтверждайте, только если это ваш телефон."
                else "Подтверждайте, только если вы сами открыли Selrezo на этом компьютере. Тот, кто войдёт, увидит ваши чаты.") })
    }
}

/** An image loaded from [url] (Coil), fitted into [modifier]. */
/** The login-QR prompt's answers (Java ViewModelClickHandler 8–10) to the request held in [SelrezoViewModel.qrConfirm]. */
fun onQrDismiss(vm: SelrezoViewModel): Any = vm.qrConfirm.value?.let { vm.confirmQrLogin(false, it.first) } ?: Unit
/**
 * The current request is read at click time, not captured at composition. If qrConfirm has already
 * been cleared, nothing is sent and Unit is returned. The triple's first component is the id
 * passed to confirmQrLogin.
 */
fun onQrConfirm(vm: SelrezoViewModel): Any = vm.qrConfirm.value?.let { vm.confirmQrLogin(true, it.first) } ?: Unit
/**
 * Sends the same refusal as onQrDismiss. The button and the outside-tap route keep separate entry
 * points.
 */
fun onQrCancel(vm: SelrezoViewModel): Any = vm.qrConfirm.value?.let { vm.confirmQrLogin(false, it.first) } ?: Unit

/**
 * ContentScale.Fit scales the whole image to fit inside the modifier's bounds without cropping,
 * which keeps the QR code complete in its 220 dp box.
 */
@Composable fun AsyncImageView(url: String, contentDescription: String?, modifier: Modifier = Modifier) {
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier, contentScale = ContentScale.Fit)
}

/** Restart slot of ComposableSlotRenderer. */
@Composable fun recomposeQrDialog(vm: SelrezoViewModel, index: Int): Any = QrDialogs(vm)

/** «Сканировать QR-код»: the code scanner's read goes to [SelrezoViewModel.handleScannedQr] (ScreenActionCallback 2). */
object QrScanAction {
    // Only the QR format is enabled, so other barcode types are not reported. The scan is
    // asynchronous: this returns Unit at once, and the result arrives later through one of the
    // listeners.
    @JvmStatic fun startQrScan(ctx: Context, vm: SelrezoViewModel): Any {
        val options = GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        // A null rawValue is passed on as an empty string. A failure shows the exception message
        // in a long toast instead of reaching the view model.
        GmsBarcodeScanning.getClient(ctx, options).startScan()
            .addOnSuccessListener { barcode -> vm.handleScannedQr(barcode.rawValue ?: "") }
            .addOnFailureListener { e ->
                Toast.makeText(ctx, "Сканер недоступен: " + e.message, Toast.LENGTH_LONG).show()
            }
        return Unit
    }
}

/** The my-QR dialog closes (ViewModelAction 5). */
object QrDialogDismissAction {
    /**
     * Delegates to QrDialogToggle. Both the outside tap and «Закрыть» route here.
     */
    @JvmStatic fun onDismiss(vm: SelrezoViewModel): Any = QrDialogToggle.onDismiss(vm)
}

/** The safety-code dialog closes (ViewModelAction 6); a row of the code: its groups two spaces apart (ScreenItemSelector 7). */
object SafetyCodeDismissAction {
    /**
     * Writing null hides the safety-code dialog on the next recomposition, because it is drawn
     * only while the value is non-null.
     */
    @JvmStatic fun onDismiss(vm: SelrezoViewModel): Any = run { vm.safetyCode.value = null }
}
object SafetyCodeGroupsText {
    /**
     * Called once per row of up to four groups. An empty list gives an empty string.
     */
    @JvmStatic fun onResults(groups: List<String>): String = groups.joinToString("  ")
}

/** The login-QR prompt's «Войти»/«Связать» and «Отмена» (ViewModelAction 7, 8). */
object QrLinkConfirmAction {
    /**
     * Same path as the prompt's confirm button, so both send confirmQrLogin(true, id) for the
     * current request.
     */
    @JvmStatic fun onConfirm(vm: SelrezoViewModel): Any = onQrConfirm(vm)
}
object QrLinkCancelAction {
    /**
     * Same path as «Отмена»: refuses the request held at the moment of the call.
     */
    @JvmStatic fun onDismiss(vm: SelrezoViewModel): Any = onQrCancel(vm)
}

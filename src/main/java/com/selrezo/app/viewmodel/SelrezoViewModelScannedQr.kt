/*
 * Handles a scanned user id: refuses one's own, sends a contact request, toasts the result and
 * reloads contacts if already connected.
 */
package com.selrezo.app.viewmodel

internal suspend fun SelrezoViewModel.processScannedQr(uid: String) {
    if (uid == getMyId()) { toast("Это ваш собственный QR-код"); return }
    val r = apiClient.requestContact(uid)
    val msg = when (r) { "contact" -> "Уже в ваших контактах"; null -> "Не удалось отправить заявку"; else -> "Заявка в контакты отправлена" }
    toast(msg)
    if (r == "contact") loadContacts()
}

package com.selrezo.app.viewmodel

/** Подтвердить или отклонить запрос входа на другом устройстве. */
fun SelrezoViewModel.confirmQrLogin(ok: Boolean, id: String) {
    qrConfirm.value = null
    launchIO {
        if (ok) {
            val r = apiClient.qrLoginApprove(id)
            // A non-null reply is shown instead of the default text; rejection shows no toast.
            toast(r ?: "Готово — устройство связано")
        } else apiClient.qrLoginReject(id)
    }
}

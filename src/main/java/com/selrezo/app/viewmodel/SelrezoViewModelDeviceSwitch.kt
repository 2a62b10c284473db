package com.selrezo.app.viewmodel

/**
 * n is shown verbatim in the toast; nothing else uses it.
 */
private fun SelrezoViewModel.notifyDeviceSwitch(n: Int) {
    toast("🔒 Переписка передана на новое устройство ($n)")
}

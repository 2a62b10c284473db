package com.selrezo.app.viewmodel

/**
 * count is shown verbatim in the toast; nothing else uses it.
 */
private fun SelrezoViewModel.notifyDeviceSwitch(count: Int) {
    toast("🔒 Переписка передана на новое устройство ($count)")
}

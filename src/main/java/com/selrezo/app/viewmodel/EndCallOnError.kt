package com.selrezo.app.viewmodel

/** Завершить звонок при ошибке. */
fun SelrezoViewModel.endCallOnError() = endCall()

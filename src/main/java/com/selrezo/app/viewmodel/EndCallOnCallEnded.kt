/*
 * Delegates to endCall, adding no steps of its own.
 */
package com.selrezo.app.viewmodel

fun SelrezoViewModel.endCallOnCallEnded() = endCall()

/*
 * Passes the event name and JSON payload directly to onSocketEvent.
 */
package com.selrezo.app.viewmodel

import org.json.JSONObject

fun SelrezoViewModel.emitSocketEvent(ev: String, d: JSONObject) {
    onSocketEvent(ev, d)
}

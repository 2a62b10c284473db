/*
 * Feeds only a successfully created description to onSuccess; a successful set does nothing, and
 * create or set failures are written to manager.dbg without any callback.
 */
package com.selrezo.app.data.api

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/** [SdpObserver] that passes a created SDP to [onSuccess] and logs failures.*/
class SdpCallbackObserver(
    private val onSuccess: (SessionDescription) -> Unit,
    private val manager: WebRtcManager
) : SdpObserver {
    override fun onCreateSuccess(description: SessionDescription) {
        onSuccess(description)
    }

    override fun onSetSuccess() = Unit

    override fun onCreateFailure(message: String?) {
        manager.dbg("SDP create FAILED: $message")
    }

    override fun onSetFailure(message: String?) {
        manager.dbg("SDP set FAILED: $message")
    }
}

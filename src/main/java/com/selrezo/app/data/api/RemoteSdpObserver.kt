/*
 * Handles the result of setting a remote description: create and failure callbacks are passed to
 * the manager's SimpleSdp, and a successful set queues manager.onRemoteSet with the stored type on
 * the executor.
 */
package com.selrezo.app.data.api

import org.webrtc.CalledByNative
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class RemoteSdpObserver(
    private val manager: WebRtcManager,
    private val type: SessionDescription.Type?
) : SdpObserver {
    private val delegate = manager.SimpleSdp()

    @CalledByNative
    override fun onCreateSuccess(description: SessionDescription?) = delegate.onCreateSuccess(description)

    override fun onSetSuccess() {
        manager.executor.execute { setRemote(manager, type) }
    }

    @CalledByNative
    override fun onCreateFailure(message: String?) = delegate.onCreateFailure(message)

    @CalledByNative
    override fun onSetFailure(message: String?) = delegate.onSetFailure(message)

    companion object {
        private fun setRemote(
            manager: WebRtcManager,
            type: SessionDescription.Type?
        ) {
            // The type must be non-null; otherwise the !! throws on the executor thread.
            manager.onRemoteSet(type!!)
        }
    }
}

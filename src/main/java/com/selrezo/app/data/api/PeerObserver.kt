/*
 * Turns WebRTC peer-connection events for one remote member into actions on a shared
 * WebRtcManager. ICE state changes mark the call connected once, reset the reconnect count, apply
 * bitrate and quality settings and notify the listener, while a FAILED state triggers
 * manager.retry(). Each local candidate is tallied by type in manager.localTypes, which is locked
 * on every access, and is then sent as a signal to this peer. A remote video track switches the
 * manager to video mode and goes to the listener.
 */
package com.selrezo.app.data.api

import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.VideoTrack

class PeerObserver(private val manager: WebRtcManager, private val peer: String) : PeerConnection.Observer {
    override fun onSignalingChange(state: PeerConnection.SignalingState?) = Unit

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
        manager.dbg("ice=$state remoteCands=${manager.remoteCands}")
        // Each entry into CHECKING schedules a separate check after 8 seconds.
        if (state == PeerConnection.IceConnectionState.CHECKING) {
            // Dump candidate pairs if ICE is still not connected after 8 seconds.
            manager.scheduler.schedule(Runnable { dumpPairsWhenNotConnected(manager) }, 8, TimeUnit.SECONDS)
        }
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED,
            PeerConnection.IceConnectionState.COMPLETED -> {
                // Since the flag is set here, only the first CONNECTED or COMPLETED seen while
                // connected is false runs this setup.
                if (!manager.connected) {
                    manager.connected = true
                    manager.reconnects = 0
                    // Settings are applied later on the executor, so the listener may hear of the
                    // connection before they take effect.
                    manager.executor.execute { applyMediaSettings(manager) }
                    manager.listener?.onCallConnected()
                }
            }

            // Other states, such as DISCONNECTED, cause no action here.
            PeerConnection.IceConnectionState.FAILED -> manager.retry()
            else -> {}
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
        if (state == PeerConnection.IceGatheringState.COMPLETE) {
            // Copied to a string under the map's lock because onIceCandidate writes to the same
            // map.
            val counts = synchronized(manager.localTypes) { manager.localTypes.toString() }
            manager.dbg("local candidates $counts")
        }
    }

    @Throws(JSONException::class)
    override fun onIceCandidate(candidate: IceCandidate) {
        // Count local candidates by their ICE type.
        val type = Regex(" typ (\\w+)").find(candidate.sdp)
            ?.groupValues?.get(1) ?: "?"
        // The read, increment and write happen under one lock, so two "srflx" candidates always
        // leave a count of 2.
        synchronized(manager.localTypes) {
            manager.localTypes[type] = (manager.localTypes[type] ?: 0) + 1
        }
        // Sent as {"candidate": {"candidate", "sdpMid", "sdpMLineIndex"}} to the member this connection is with.
        manager.sendSignal(JSONObject().put("candidate", JSONObject().put("candidate", candidate.sdp).put("sdpMid", candidate.sdpMid).put("sdpMLineIndex", candidate.sdpMLineIndex)), peer)
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit

    override fun onAddStream(stream: MediaStream?) = Unit

    override fun onRemoveStream(stream: MediaStream?) = Unit

    override fun onDataChannel(channel: DataChannel?) = Unit

    override fun onRenegotiationNeeded() = Unit

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
        // Audio tracks fail the cast and are ignored.
        val track = receiver?.track() as? VideoTrack
        if (track != null) {
            manager.executor.execute { switchVideo(manager) }
            manager.listener?.onRemoteVideo(track)
        }
    }

    override fun onTrack(transceiver: RtpTransceiver?) = Unit

    companion object {
        /**
         * The check uses state at the moment the timer fires, so a call that connected within 8
         * seconds produces no dump.
         */
        private fun dumpPairsWhenNotConnected(manager: WebRtcManager) {
            if (!manager.connected && manager.pc != null) manager.dumpPairs()
        }

        private fun switchVideo(manager: WebRtcManager) {
            manager.switchToVideoMode()
        }

        private fun applyMediaSettings(manager: WebRtcManager) {
            manager.applyAudioBitrate()
            manager.applyVideoQuality()
        }
    }
}

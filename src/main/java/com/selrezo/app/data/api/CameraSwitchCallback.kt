package com.selrezo.app.data.api

import android.util.Log
import org.webrtc.CameraVideoCapturer

/** Passes the result of a camera switch to [onDone] and logs switch errors.*/
class CameraSwitchCallback(
    private val onDone: (Boolean) -> Unit
) : CameraVideoCapturer.CameraSwitchHandler {
    override fun onCameraSwitchDone(isFront: Boolean) {
        onDone(isFront)
    }

    /**
     * On error, onDone is never called, so the caller gets no result.
     */
    override fun onCameraSwitchError(message: String?) {
        Log.w("SelrezoRtc", "switchCamera: $message")
    }
}

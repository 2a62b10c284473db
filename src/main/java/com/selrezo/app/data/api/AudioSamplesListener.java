/*
 * Holds no state and passes each batch of recorded audio samples from the WebRTC audio device
 * module straight to WebRtcManager.onRecordSamples.
 */
package com.selrezo.app.data.api;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioSamplesListener implements JavaAudioDeviceModule.SamplesReadyCallback {
    @Override // org.webrtc.audio.JavaAudioDeviceModule.SamplesReadyCallback
    public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        WebRtcManager.onRecordSamples(audioSamples);
    }
}

/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
package org.webrtc;

public class MediaStreamTrack {
    MediaStreamTrack(String id) {}

    /** No media flows, so there is nothing to mute. */
    public boolean setEnabled(boolean enable) { return true; }
}

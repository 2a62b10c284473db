/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public interface RendererEvents {}
}

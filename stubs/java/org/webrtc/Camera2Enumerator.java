/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
/* The device has a front and a back camera that capture nothing. */
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator {
    public Camera2Enumerator(Context context) {}

    public String[] getDeviceNames() { return new String[] {"front", "back"}; }

    public boolean isFrontFacing(String deviceName) { return "front".equals(deviceName); }

    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        return new CameraVideoCapturer() {
            private boolean front = isFrontFacing(deviceName);

            public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

            public void startCapture(int width, int height, int framerate) {}

            public void stopCapture() {}

            public void switchCamera(CameraSwitchHandler handler) {
                front = !front;
                if (handler != null) handler.onCameraSwitchDone(front);
            }

            public void dispose() {}
        };
    }
}

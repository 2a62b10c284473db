/* Stand-in for the WebRTC native media engine (org.webrtc), which cannot load here: a plain class with only the members Selrezo calls. */
package org.webrtc;

public interface EglBase {
    interface Context {}

    Context getEglBaseContext();

    static EglBase create() {
        Context ctx = new Context() {};
        return new EglBase() {
            public Context getEglBaseContext() { return ctx; }
        };
    }
}

/*
 * A socket event listener that turns one instance per event into a call on a shared WebRtcManager,
 * picking the static handler by kind. Kinds 0 to 2 cover the connection lifecycle, 3 to 5 cover
 * offer, answer and ICE candidate signalling, and higher kinds cover hangup or rejection.
 */
package com.selrezo.app.data.api;

import io.socket.emitter.Emitter;

public final class WebRtcEventListener implements Emitter.Listener {
    public final int kind;
    public final WebRtcManager manager;

    public WebRtcEventListener(WebRtcManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override // io.socket.emitter.Emitter.Listener
    public final void call(Object[] args) {
        switch (this.kind) {
            case 0:
                WebRtcManager.onSocketConnect(this.manager, args);
                return;
            case 1:
                WebRtcManager.onSocketDisconnect(this.manager, args);
                return;
            case 2:
                WebRtcManager.onSocketConnectError(this.manager, args);
                return;
            case 3:
                WebRtcManager.onOffer(this.manager, args);
                return;
            case 4:
                WebRtcManager.onAnswer(this.manager, args);
                return;
            case 5:
                WebRtcManager.onIceCandidate(this.manager, args);
                return;
            case 6:
                WebRtcManager.onHangup(this.manager, args);
                return;
            // Kind 7 and any kind not matched above, including negatives, end in onCallRejected.
            default:
                WebRtcManager.onCallRejected(this.manager, args);
                return;
        }
    }
}

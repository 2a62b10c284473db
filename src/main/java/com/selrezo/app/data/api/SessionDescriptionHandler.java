/*
 * Receives a SessionDescription made for a given PeerConnection and passes it to WebRtcManager
 * together with that connection and its manager. Kind 0 handles an offer just created, and any
 * other kind an answer.
 */
package com.selrezo.app.data.api;

import kotlin.jvm.functions.Function1;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class SessionDescriptionHandler implements Function1 {
    public final int kind;
    public final WebRtcManager manager;
    /**
     * Captured at construction, so the handler passes the connection it was made for even if the
     * manager moves on to another.
     */
    public final PeerConnection pc;

    public SessionDescriptionHandler(WebRtcManager manager, PeerConnection pc, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.pc = pc;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        SessionDescription sessionDescription = (SessionDescription) value;
        switch (this.kind) {
            case 0:
                return WebRtcManager.onOfferCreated(this.manager, this.pc, sessionDescription);
            default:
                return WebRtcManager.onAnswerCreated(this.manager, this.pc, sessionDescription);
        }
    }
}

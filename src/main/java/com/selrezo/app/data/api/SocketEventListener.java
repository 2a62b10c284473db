package com.selrezo.app.data.api;

import com.selrezo.app.service.SelrezoConnectionService;

import io.socket.emitter.Emitter;

/**
 * Keeps the event name so that one class can serve many events. kind 0 routes to WebRtcManager,
 * and any other kind routes to SelrezoConnectionService.
 */
public final class SocketEventListener implements Emitter.Listener {
    public final int kind;
    public final Object owner;
    public final String event;

    public SocketEventListener(Object owner, int kind, String event) {
        this.kind = kind;
        this.owner = owner;
        this.event = event;
    }

    @Override // io.socket.emitter.Emitter.Listener
    public final void call(Object[] args) {
        // owner is cast by kind, so a mismatched owner throws ClassCastException.
        switch (this.kind) {
            case 0:
                WebRtcManager.handleEvent((WebRtcManager) this.owner, this.event, args);
                return;
            default:
                SelrezoConnectionService.handleConnect((SelrezoConnectionService) this.owner, this.event, args);
                return;
        }
    }
}

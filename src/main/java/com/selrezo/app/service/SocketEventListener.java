/*
 * Routes one Socket.IO event to a static handler on SelrezoConnectionService, so a single listener
 * class can serve several events. Each instance pairs a service with a fixed selector. call()
 * passes that service and the event's raw argument array, unchanged, to the matching handler.
 */
package com.selrezo.app.service;

import io.socket.emitter.Emitter;

public final class SocketEventListener implements Emitter.Listener {
    public final SelrezoConnectionService service;
    // selects which service handler call() forwards to
    public final int selector;

    public SocketEventListener(SelrezoConnectionService service, int selector) {
        this.selector = selector;
        this.service = service;
    }

    @Override // io.socket.emitter.Emitter.Listener
    public final void call(Object[] args) {
        switch (this.selector) {
            case 0:
                // The handlers are static, so the service travels as an explicit first argument
                // rather than as the receiver.
                SelrezoConnectionService.handleConnectError(this.service, args);
                return;
            case 1:
                SelrezoConnectionService.handleCallIncoming(this.service, args);
                return;
            case 2:
                SelrezoConnectionService.handleCallCancelled(this.service, args);
                return;
            case 3:
                SelrezoConnectionService.handleMessageNew(this.service, args);
                return;
            // Any selector outside 0 to 3, negatives included, reaches this case, because no value
            // is rejected.
            default:
                SelrezoConnectionService.handleSessionTerminated(this.service, args);
                return;
        }
    }
}

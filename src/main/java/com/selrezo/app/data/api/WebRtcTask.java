/*
 * A Runnable form of six no-argument operations on one WebRtcManager, so each can be posted or
 * scheduled wherever a Runnable is accepted; kind picks the operation on every run.
 */
package com.selrezo.app.data.api;

/**
 * kinds 0 to 2 run WebRtcManager methods, and kinds 3 to 5 run methods on
 * PeerConnectionSteps with the same manager.
 */
public final class WebRtcTask implements Runnable {
    public final int kind;
    public final WebRtcManager manager;

    public WebRtcTask(WebRtcManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind is fixed at construction, and any value outside 0 to 4 falls through to
        // applyMediaSettings, so a wrong kind runs that step without any error.
        switch (this.kind) {
            case 0:
                WebRtcManager.runCleanup(this.manager);
                return;
            case 1:
                WebRtcManager.runReconnect(this.manager);
                return;
            case 2:
                WebRtcManager.runStatsCheck(this.manager);
                return;
            case 3:
                PeerConnectionSteps.runSwitchToVideoMode(this.manager);
                return;
            case 4:
                PeerConnectionSteps.dumpPairsIfDisconnected(this.manager);
                return;
            default:
                PeerConnectionSteps.applyMediaSettings(this.manager);
                return;
        }
    }
}

/*
 * A Runnable carrying a delay in milliseconds to one of two targets: kind 0 hands it to
 * WebRtcManager.runDelayed, and kind 1 schedules it on the timer of a holder's DelayScheduler.
 */
package com.selrezo.app.data.api;

public final class DelayedWebRtcTask implements Runnable {
    public final int kind;
    public final long delayMs;
    public final Object target;

    public DelayedWebRtcTask(long delayMs, WebRtcManager manager) {
        this.kind = 0;
        this.delayMs = delayMs;
        this.target = manager;
    }

    /**
     * Which constructor runs sets kind, never the caller.
     */
    public DelayedWebRtcTask(SchedulerHolder holder, long delayMs) {
        this.kind = 1;
        this.target = holder;
        this.delayMs = delayMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            ((DelayScheduler) ((SchedulerHolder) this.target).scheduler).timer.schedule(this.delayMs);
        } else {
            WebRtcManager.runDelayed(this.delayMs, (WebRtcManager) this.target);
        }
    }
}

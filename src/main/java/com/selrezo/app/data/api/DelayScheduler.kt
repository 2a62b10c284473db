package com.selrezo.app.data.api

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Runs [action] on [executor] when its [timer] runs out. */
class DelayScheduler(executor: ScheduledExecutorService, action: Runnable) {
    @JvmField val timer = Timer(executor, action)

    /** A one-shot timer: [schedule] (re)arms it, dropping a run still pending. */
    class Timer(private val executor: ScheduledExecutorService, private val action: Runnable) {
        private var pending: ScheduledFuture<*>? = null

        @Synchronized fun schedule(delayMs: Long) {
            pending?.cancel(false)
            pending = executor.schedule(action, delayMs, TimeUnit.MILLISECONDS)
        }
    }
}

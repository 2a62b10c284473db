package com.selrezo.app.data.api

/** Holds a scheduler; a [DelayedWebRtcTask] of kind 1 re-arms its timer. */
class SchedulerHolder(@JvmField val scheduler: Any)

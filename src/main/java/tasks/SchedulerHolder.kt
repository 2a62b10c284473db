package tasks

/** Holds a scheduler; a [com.selrezo.app.data.api.DelayedWebRtcTask] of kind 1 re-arms its timer. */
class SchedulerHolder(@JvmField val scheduler: Any)

package com.selrezo.app.assistant

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

object VoiceBus {
    /** Short status line. */
    private val _status = MutableStateFlow("")
    val status: StateFlow<String> = _status

    /** Each new turn (what the user said and what was replied) is emitted here. */
    private val _turns = MutableSharedFlow<VoiceTurn>(replay = 0, extraBufferCapacity = 32)
    val turns: SharedFlow<VoiceTurn> = _turns

    /** App-wide assistant phase. */
    private val _phase = MutableStateFlow(SelrezoPhase.OFF)
    val phase: StateFlow<SelrezoPhase> = _phase

    /** Current mic-amplitude level (0f..1f). */
    private val _level = MutableStateFlow(0f)
    val level: StateFlow<Float> = _level

    /** Last non-blank reply text. */
    private val _lastReply = MutableStateFlow("")
    val lastReply: StateFlow<String> = _lastReply

    /** Frequency bands of the captured audio. */
    private val _spectrum = MutableStateFlow(FloatArray(32))
    val spectrum: StateFlow<FloatArray> = _spectrum

    /**
     * `callContext` is the latest call-state snapshot as JSON; `inCall` tells
     * whether a call is currently active.
     */
    @Volatile var callContext: String = "{}"
        private set
    private val _inCall = MutableStateFlow(false)
    val inCall: StateFlow<Boolean> = _inCall
    private val _actions = MutableSharedFlow<String>(extraBufferCapacity = 16)   // action requests as JSON
    val actions: SharedFlow<String> = _actions
    /**
     * Never suspends; once 16 requests sit unconsumed, further ones are dropped.
     */
    fun action(json: String) { _actions.tryEmit(json) }
    /**
     * Context is written before the flag, so a collector woken by inCall reads the matching
     * snapshot.
     */
    fun setCallState(ctxJson: String, active: Boolean) { callContext = ctxJson; _inCall.value = active }

    /**
     * Values outside the range are clamped, e.g. 1.4 becomes 1.0.
     */
    fun level(v: Float) { _level.value = v.coerceIn(0f, 1f) }
    fun phase(p: SelrezoPhase) {
        _phase.value = p
        if (p != SelrezoPhase.LISTENING) _level.value = 0f   // level is reset outside listening
    }

    /**
     * StateFlow compares arrays by reference, so re-sending the same mutated array notifies no
     * one; pass a fresh array.
     */
    fun spectrum(v: FloatArray) { _spectrum.value = v }

    fun status(s: String) { _status.value = s }

    fun turn(t: VoiceTurn) {
        // With replay 0, turns emitted while nobody collects are lost; if a slow collector fills
        // the 32 slots, tryEmit drops the turn.
        _turns.tryEmit(t)
        if (t.reply.isNotBlank()) _lastReply.value = t.reply
    }
}

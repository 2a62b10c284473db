/*
 * Holds one set of orb animation state objects and acts as a per-frame callback that takes a
 * timestamp. Each call passes that timestamp and all the held state to OrbFrameStep.onFrame.
 */
package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref

/** Покадровый обработчик сферы: передаёт время кадра вместе с состояниями анимации. */
class OrbFrameCallback(
    val lastFrameTime: Ref.LongRef,
    val offsets: FloatArray,
    val colorState: State<*>,
    val radius: MutableFloatState,
    val pulse: MutableFloatState,
    val ringBrush: State<*>,
    val segmentFactor: MutableFloatState,
    val angle: MutableFloatState,
    val rotation: MutableFloatState,
    val glowState: State<*>,
    val glowAlpha: MutableFloatState,
) : (Long) -> Any? {

    /**
     * Passes the fields in constructor order, with frameTime last. This order must match the
     * parameters of onFrame. The shared Ref.LongRef and FloatArray instances stay the same across
     * frames.
     */
    override fun invoke(frameTime: Long): Any? =
        OrbFrameStep.onFrame(
            lastFrameTime, offsets, colorState, radius, pulse, ringBrush,
            segmentFactor, angle, rotation, glowState, glowAlpha, frameTime
        )
}

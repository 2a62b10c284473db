package com.selrezo.app.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.drawscope.DrawScope
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.`HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1`
import kotlinx.coroutines.future.b

/**
 * Dispatches on kind. first and second are fixed when the object is built, and p1 is the call
 * argument.
 */
class BranchingFunction1(val first: Any?, val second: Any?, val kind: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Any kind other than 0, 1 or 2 takes the last branch. A mismatched argument type throws
        // ClassCastException only when invoked.
        return when (kind) {
            0 -> drawScaledSticker(
                first as Animatable<Float, AnimationVector1D>,
                second as String,
                p1 as DrawScope
            )

            1 -> `SequencesKt___SequencesKt$minus$1`.a(
                first as Ref.BooleanRef,
                second,
                p1
            )

            2 -> HandlerContext.n(
                first as HandlerContext,
                second as `HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1`,
                p1 as Throwable?
            )

            else -> b(
                first as CompletableFuture<*>,
                second as Deferred<*>,
                p1 as Throwable?
            )
        }
    }
}

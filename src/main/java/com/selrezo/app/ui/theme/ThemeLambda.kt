package com.selrezo.app.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.drawscope.DrawScope
import android.os.Handler
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Dispatches on kind. first and second are fixed when the object is built, and p1 is the call
 * argument.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ThemeLambda(val first: Any?, val second: Any?, val kind: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // Any kind other than 0, 1 or 2 takes the last branch. A mismatched argument type throws
        // ClassCastException only when invoked.
        return when (kind) {
            0 -> drawScaledSticker(
                first as Animatable<Float, AnimationVector1D>,
                second as String,
                p1 as DrawScope
            )

            // A sequence minus one element: every item passes except the first equal to second.
            1 -> (first as Ref.BooleanRef).let { removed ->
                if (!removed.element && p1 == second) { removed.element = true; false } else true
            }

            // A delayed resume cancelled: its runnable leaves the handler's queue.
            2 -> (first as Handler).removeCallbacks(second as Runnable)

            // A deferred completed (p1 is its failure, if any): the future takes its result.
            else -> (first as CompletableFuture<Any?>).let { future ->
                try { future.complete((second as Deferred<*>).getCompleted()) } catch (t: Throwable) { future.completeExceptionally(t) }
            }
        }
    }
}

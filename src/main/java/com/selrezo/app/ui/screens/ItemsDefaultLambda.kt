package com.selrezo.app.ui.screens

import kotlin.jvm.internal.Lambda

// Returns null for any list item.
object ItemsDefaultLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * The arity 1 passed to Lambda matches invoke's single parameter.
     */
    override fun invoke(item: Any?): Nothing? = null
}

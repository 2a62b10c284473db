package com.selrezo.app.ui.screens

import com.selrezo.app.viewmodel.SelrezoViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [SelrezoViewModel.submitOtp]. */
internal class OtpSubmitReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    SelrezoViewModel::class.java,
    "submitOtp",
    "submitOtp()V",
    0
), () -> Any? {
    /**
     * receiver must be a SelrezoViewModel; anything else, null included, makes the cast throw.
     */
    override fun invoke() {
        (receiver as SelrezoViewModel).submitOtp()
    }
}

/*
 * Adapts the view model's sendOtpAfterName call into a plain function object with no arguments.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.viewmodel.SelrezoViewModel

internal class SendOtpAfterNameAction(private val receiver: SelrezoViewModel) : () -> Unit {
    override fun invoke() = receiver.sendOtpAfterName()
}

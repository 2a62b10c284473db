package com.selrezo.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/** Waits one second and decrements the remaining countdown while it is positive. */
internal suspend fun otpCountdownTick(left: MutableState<Int>) {
    // Returns at once when zero or negative, with no delay.
    if (left.value > 0) {
        delay(1000)
        left.value = left.value - 1
    }
}

package com.selrezo.app.data.model

/** The 2-step password section: whether a password is set, the form shown, a request running, the last error. */
data class TwoStepState(
    val enabled: Boolean = false,
    val pendingVerification: Boolean = false,
    val busy: Boolean = false,
    val error: String = "",
)

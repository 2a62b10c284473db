package com.selrezo.app.data.model

/** Cloud (2-step) password state shown on the security tab. */
data class TwoStepState(
    val enabled: Boolean = false,
    val pendingVerification: Boolean = false,
    val busy: Boolean = false,
    val error: String = "",
)

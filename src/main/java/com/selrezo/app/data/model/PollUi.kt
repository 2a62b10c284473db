/*
 * Immutable poll snapshot pairing options and per-option votes with multiple and anonymous flags.
 */
package com.selrezo.app.data.model

data class PollUi(
    val id: String,
    val question: String,
    val options: List<String>,
    /** optionIndex -> voter names */
    val votes: Map<Int, List<String>>,
    val multiple: Boolean,
    val anonymous: Boolean,
)

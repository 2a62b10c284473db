/*
 * Holds one group-call member's name, microphone state and whether they are speaking.
 */
package com.selrezo.app.data.model

data class GroupParticipant(
    val id: String,
    val name: String,
    val micOn: Boolean = true,
    val speaking: Boolean = false   // участник сейчас говорит
)

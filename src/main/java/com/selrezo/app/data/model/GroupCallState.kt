package com.selrezo.app.data.model

/** Текущий групповой голосовой/видеозвонок. */
data class GroupCallState(
    val chatId: String,
    val kind: CallKind,
    val phase: CallPhase,
    val startedAt: Long? = null,
    val participants: List<GroupParticipant> = emptyList(),
    val micOn: Boolean = true,
    val camOn: Boolean = true
)

package com.selrezo.app.data.model

import kotlinx.serialization.Serializable

/** Backup settings and status. */
@Serializable
data class BackupState(
    val connected: Boolean = false,
    val email: String = "",
    val autoBackup: Boolean = true,
    val lastBackupMs: Long? = null,
)

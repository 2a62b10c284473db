package com.selrezo.app.data.model

/** Backup settings and status. */
data class BackupState(
    val connected: Boolean = false,
    val email: String = "",
    val autoBackup: Boolean = true,
    val lastBackupMs: Long? = null,
)

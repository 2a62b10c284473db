/*
 * Describes a connected device; by default it gets a random UUID ID and its construction time in
 * epoch milliseconds.
 */
package com.selrezo.app.data.model

import java.util.UUID

data class ConnectedDevice(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val icon: String = "💻",
    val lastActiveMs: Long = System.currentTimeMillis()
)

/*
 * Contact record; avatar defaults to null and status to "offline" when omitted.
 */
package com.selrezo.app.data.model

data class ServerContact(
    val id: String,
    val name: String,
    val phone: String,
    val avatar: String? = null,
    val status: String = "offline",
)

/*
 * Presence status; sent lowercased to the server, read back ignoring case.
 */
package com.selrezo.app.viewmodel

enum class UserStatus { ONLINE, AWAY, OFFLINE }

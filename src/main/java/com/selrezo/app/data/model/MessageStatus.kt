/*
 * Delivery states of a message, listed from SENDING through READ.
 */
package com.selrezo.app.data.model

enum class MessageStatus { SENDING, SENT, DELIVERED, READ }

/*
 * Saves a trimmed alias of at most 64 characters; contacts reload only on success.
 */
package com.selrezo.app.viewmodel

internal suspend fun SelrezoViewModel.saveContactAlias(name: String, userId: String) {
        val alias = name.trim().take(64)
        if (apiClient.setContactAlias(userId, alias)) loadContacts()
    }

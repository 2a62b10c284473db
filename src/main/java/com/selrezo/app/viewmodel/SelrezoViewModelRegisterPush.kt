/*
 * Registers a push token with the server, passing "android" as the platform.
 */
package com.selrezo.app.viewmodel

internal suspend fun SelrezoViewModel.postPushToken(token: String) = apiClient.registerPushToken(token, "android")

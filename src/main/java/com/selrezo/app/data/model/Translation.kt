/*
 * Translation state toward targetLang; result is nullable and loading defaults to false.
 */
package com.selrezo.app.data.model

data class Translation(
    val targetLang: AppLanguage,
    val result: String?,
    val loading: Boolean = false,
)

/*
 * Returns the byte length of a content URI, or -1 if opening or measuring fails.
 */
package com.selrezo.app.viewmodel

import android.content.ContentResolver
import android.net.Uri

internal fun attachmentSize(resolver: ContentResolver, uri: Uri): Long =
    runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull() ?: -1L

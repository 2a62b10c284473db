/*
 * Copies the content behind a Uri into a new file in the app cache directory, giving null if
 * opening or copying fails.
 */
package com.selrezo.app.viewmodel

import android.app.Application
import android.content.ContentResolver
import android.net.Uri

import java.io.File

import kotlin.io.copyTo
import kotlin.io.use

internal fun copyToTempFile(context: Application, resolver: ContentResolver, uri: Uri): File? {
        return runCatching {
            val f = File(context.cacheDir, "up_${System.currentTimeMillis()}")
            // A null input stream fails the !! check, and runCatching turns that into a null
            // result.
            resolver.openInputStream(uri)!!.use { input -> f.outputStream().use { output -> input.copyTo(output) } }
            f
        }.getOrNull()
    }

/*
 * Turns an image URI into a 320×320 JPEG data URL, or null if the stream won't open, decoding
 * fails, or any step throws.
 */
package com.selrezo.app.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import java.io.ByteArrayOutputStream

internal fun avatarDataUrl(model: SelrezoViewModel, uri: Uri): String? = runCatching {
    val bitmap = model.getApplication<Application>().contentResolver.openInputStream(uri)
        ?.use { BitmapFactory.decodeStream(it) }
        ?: return@runCatching null
    // Centre crop: an 800×600 image keeps a 600×600 square starting at x=100, y=0.
    val side = minOf(bitmap.width, bitmap.height)
    val cropped = Bitmap.createBitmap(
        bitmap,
        (bitmap.width - side) / 2,
        (bitmap.height - side) / 2,
        side,
        side,
    )
    val scaled = Bitmap.createScaledBitmap(cropped, 320, 320, true)
    val output = ByteArrayOutputStream()
    // NO_WRAP keeps the base64 text on one line, as a data URL needs.
    scaled.compress(Bitmap.CompressFormat.JPEG, 85, output)
    "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}.getOrNull()

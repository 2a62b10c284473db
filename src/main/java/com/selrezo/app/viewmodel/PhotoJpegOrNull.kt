/*
 * Returns photoJpeg's bytes, or null if that call throws anything.
 */
package com.selrezo.app.viewmodel

import android.net.Uri

fun SelrezoViewModel.photoJpegOrNull(uri: Uri): ByteArray? = runCatching { photoJpeg(uri) }.getOrNull()

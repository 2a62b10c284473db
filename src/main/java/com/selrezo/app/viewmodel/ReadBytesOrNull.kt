/*
 * Reads a file's whole content, giving null if reading throws.
 */
package com.selrezo.app.viewmodel

import java.io.File

private fun readBytesOrNull(file: File): ByteArray? = runCatching { file.readBytes() }.getOrNull()

package com.selrezo.app.data.api

import java.io.File

/** Write bytes to a new temp file and return it. */
internal fun writeTempFile(bytes: ByteArray): File = File.createTempFile("e2e_src", ".bin").apply { writeBytes(bytes) }

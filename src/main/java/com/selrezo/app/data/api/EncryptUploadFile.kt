package com.selrezo.app.data.api

import com.selrezo.app.e2e.E2E
import java.io.File

/** Encrypt a source file to an on-disk ciphertext file for a chat upload. */
internal suspend fun encryptUploadFile(e: E2E, src: File, name: String, mime: String, duration: Int?): E2E.EncFile =
    e.encryptFile(src, name, mime, duration)

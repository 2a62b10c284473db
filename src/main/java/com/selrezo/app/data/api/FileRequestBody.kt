package com.selrezo.app.data.api

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** A RequestBody that streams a file from disk instead of loading it into memory. */
internal class FileRequestBody(private val mime: String, private val file: File) : RequestBody() {
    override fun contentType() = mime.toMediaTypeOrNull()
    /**
     * The length is read when sending, so the file must not change until the write ends.
     */
    override fun contentLength() = file.length()
    override fun writeTo(sink: BufferedSink) { file.inputStream().use { it.copyTo(sink.outputStream()) } }
}

/*
 * Sends a file to the chat's media endpoint as a multipart form with a kind field, using a
 * blocking execute call. It returns the response body text on success, and null on a non-success
 * status or any thrown exception.
 */
package com.selrezo.app.data.api

import android.util.Log
import java.io.File
import okhttp3.MultipartBody
import okhttp3.Request

internal suspend fun SelrezoApiClient.uploadMediaFileRequest(
    kind: String,
    name: String,
    chatId: String,
    mime: String,
    file: File,
): String? = try {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("kind", kind)
        .addFormDataPart("file", name, FileRequestBody(mime, file))
        .build()
    val resp = uploadClient.newCall(
        Request.Builder()
            .url("$baseUrl/chats/$chatId/media")
            .headers(headers())
            .post(body)
            .build()
    ).execute()
    resp.use {
        // The body is read before the status check so that error responses can be logged, cut to
        // 200 characters.
        val s = it.body?.string()
        if (!it.isSuccessful) {
            Log.e("SelrezoAPI", "uploadMediaFile ${it.code}: ${s?.take(200)}")
            null
        } else s
    }
} catch (e: Exception) {
    Log.e("SelrezoAPI", "uploadMediaFile: ${e.message}")
    null
}

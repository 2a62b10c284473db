/*
 * Builds a multipart form from the kind field, each extra field and the raw bytes, posts it to the
 * chat's media endpoint on the upload client, and returns the response text only for a successful
 * status; any thrown exception is logged and turned into null.
 */
package com.selrezo.app.data.api

import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Upload bytes as multipart with extra form fields → the server's response body.
 *  Returns null on failure. */
internal fun uploadMedia(api: SelrezoApiClient, kind: String, name: String, bytes: ByteArray, mime: String, chatId: String, extra: Map<String, String>): String? {
    return try {
        // Extra fields go between kind and file, in the map's iteration order.
        val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("kind", kind).apply { extra.forEach { (k, v) -> addFormDataPart(k, v) } }
            .addFormDataPart("file", name, bytes.toRequestBody(mime.toMediaTypeOrNull())).build()
        val req = Request.Builder().url(api.baseUrl + "/chats/$chatId/media")
            .headers(api.headers()).post(body).build()
        api.uploadClient.newCall(req).execute().use { r ->
            val text = r.body?.string()
            // A refused upload logs at most 200 characters of its body.
            if (r.isSuccessful) text else { Log.e("SelrezoAPI", "uploadMedia ${r.code}: ${text?.take(200)}"); null }
        }
    } catch (e: Exception) { Log.e("SelrezoAPI", "uploadMedia: ${e.message}"); null }
}

package com.selrezo.app.data.api

import android.util.Log
import com.selrezo.app.e2e.E2E
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/** Upload an encrypted file with its caption and key wraps as multipart; returns the
 *  server's JSON after decrypting it, or "" when the server refuses the upload. */
internal fun uploadE2E(api: SelrezoApiClient, kind: String, enc: E2E.Enc, ef: E2E.EncFile, chatId: String, e: E2E, name: String, src: File): String {
    // The part's filename is always "e2e.bin", and the real name is not sent as a form field.
    val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
        .addFormDataPart("kind", kind)
        .addFormDataPart("caption", enc.content)
        .addFormDataPart("wraps", enc.wraps.toString())
        .addFormDataPart("file", "e2e.bin", ef.file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        .build()
    val req = Request.Builder().url(api.baseUrl + "/chats/$chatId/media")
        .headers(api.headers()).post(body).build()
    api.uploadClient.newCall(req).execute().use { r ->
        val text = r.body?.string()
        // A non-2xx reply returns "" instead of throwing. Exceptions from execute still reach the
        // caller.
        if (!r.isSuccessful) { Log.e("SelrezoAPI", "uploadE2E ${r.code}: ${text?.take(200)}"); return "" }
        // A missing body parses as an empty object.
        return JSONObject(text ?: "{}").also { json ->
            // keep a local copy of the source under the uploaded meta.url
            json.optJSONObject("meta")?.optString("url")?.takeIf { it.isNotEmpty() }
                ?.let { e.keepLocalCopy(it, name, src) }
            e.decryptSocket(json)
        }.toString()
    }
}

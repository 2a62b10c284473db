package com.selrezo.app.data.api

import android.util.Log
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** JSON request core: sends [verb] to [path] and returns status + body; code 0 on failure. */
internal fun apiCall(api: SelrezoApiClient, body: String?, path: String, verb: String): SelrezoApiClient.ApiResult {
    return try {
        // A missing body becomes an empty JSON object, so POST, PUT and PATCH always send one. GET
        // ignores it.
        val reqBody = (body ?: "{}").toRequestBody(JSON_MEDIA_TYPE)
        val req = Request.Builder().url(api.baseUrl + path).headers(api.headers()).apply {
            when (verb) {
                "GET" -> get()
                "DELETE" -> if (body != null) delete(reqBody) else delete()  // no body given → plain DELETE
                else -> method(verb, reqBody)
            }
        }.build()
        api.client.newCall(req).execute().use { r ->
            SelrezoApiClient.ApiResult(r.code, r.body?.string().orEmpty())
        }
    } catch (e: Exception) {
        Log.e("SelrezoAPI", "$verb $path: ${e.message}")
        // Code 0 is never a real HTTP status, so callers can tell a transport or build failure
        // from a server reply.
        SelrezoApiClient.ApiResult(0, "")
    }
}

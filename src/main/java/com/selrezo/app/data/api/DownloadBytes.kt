package com.selrezo.app.data.api

import android.util.Log
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/** Download a URL (absolute, or relative to the base URL) → raw bytes; null on failure. */
internal fun downloadBytes(api: SelrezoApiClient, url: String): ByteArray? {
    return try {
        val abs = if (url.startsWith("http")) url else api.baseUrl.trimEnd('/') + url
        // A malformed URL throws here and ends up as null.
        val target = abs.toHttpUrl()
        val base = api.baseUrl.toHttpUrlOrNull()
        // the session headers only go to the API's own origin
        val sameOrigin = base != null && base.scheme == target.scheme &&
            base.host.equals(target.host, ignoreCase = true) && base.port == target.port
        // Session headers are added only when scheme, host and port all match the base. Any other
        // origin gets a bare GET.
        val req = Request.Builder().url(target).apply { if (sameOrigin) headers(api.headers()) }.get().build()
        api.uploadClient.newCall(req)
            .execute().use { r -> if (r.isSuccessful) r.body?.bytes() else null }
    } catch (e: Exception) { Log.e("SelrezoAPI", "download: ${e.message}"); null }
}

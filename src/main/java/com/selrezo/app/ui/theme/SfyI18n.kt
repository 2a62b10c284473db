/*
 * Translates Russian UI strings into the active language by checking, in order, a baked
 * dictionary, server translations and parameterised templates. Results are memoized per source
 * string. load() builds the dictionary, key list, lowercase index and templates once. set()
 * changes the language and may start a background fetch whose JSON result applyJson() installs on
 * the main thread. tr() reads the Compose state `version` and `lang`, so composables recompose
 * after a load, a language switch or a server reply. Each of these changes also clears the memo.
 */
package com.selrezo.app.ui.theme

import android.content.Context
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.STRINGS_RU
import com.selrezo.app.data.model.builtinStrings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// ───────────── Multi-language runtime (ru / en / tg) ─────────────
// All UI source strings stay in Russian. The dictionary is read from
// `assets/i18n/dict.tsv` (key\ten\ttg), with a Kotlin fallback map when the asset
// is missing. On an unknown string we (1) match parameterised templates, then
// (2) ask the server once, caching the result in SharedPreferences.

object SfyI18n {
    /**
     * Only set() writes this. tr() returns its input untouched while it is "ru".
     */
    var lang  by mutableStateOf("ru")       // Compose-observable: every tr() call site recomposes
        private set
    /**
     * Keys are the Russian strings with the "u:" prefix already stripped. applyJson() replaces the
     * whole map, and set() empties it when the language changes.
     */
    private val server = mutableStateMapOf<String, String>()   // server translations
    /**
     * Language whose translations are complete, whether from the cache, from full baked coverage
     * or from a non-partial reply. While it differs from the requested code, set() tries again.
     */
    private var loadedFor: String? = null
    /** The built-in table of the active language (Strings.kt), keyed by the Russian text. */
    @Volatile private var builtin: Map<String, String> = emptyMap()

    // baked data (loaded once)
    @Volatile private var dict: Map<String, Array<String>> = emptyMap()   // ru -> [en, tg]
    /**
     * Being non-empty marks load() as done. The same list also builds the cache fingerprint and
     * the request body.
     */
    @Volatile private var keys = emptyList<String>()
    /**
     * If two keys lowercase to the same text, associateBy keeps the later one.
     */
    @Volatile private var lowerIndex: Map<String, String> = emptyMap()
    // [regex over the Russian pattern, ru pattern (holding {0}/{n}), numericOnly]
    // numericOnly=true ⇒ accept only when every group would be filled with a
    // number, so a template never shadows a more specific hand-written exact key.
    @Volatile private var templates: List<Triple<Regex, String, Boolean>> = emptyList()
    /** Per-string memo so steady-state recompose does zero work. Cleared when the
     *  dictionary or server map changes. */
    private val memo = ConcurrentHashMap<String, String>()

    /**
     * Language codes with a fetch running, so repeated set() calls for one code start only one
     * request.
     */
    private val inFlight: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())
    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope. IO suits the blocking
     * execute() call.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO)
    /** Bumps on every load()/applyJson() so readers re-run and pick up a
     *  dictionary that finished loading after the first composition. */
    private var version by mutableStateOf(0)

    /**
     * A single request carries every key, so reads may wait up to 200 seconds after a 15-second
     * connect.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(200, TimeUnit.SECONDS).build()
    /**
     * Accepts one or more digits, spaces, ':', '.', ',', '%', '+', '-' or '–'. For example "12:30"
     * and "45 %" pass, but "5 km" fails.
     */
    private val numeric = Regex("^[\\d\\s:.,%+\\-–]+$")

    /** Load the baked dictionary from assets (no-op if already loaded). */
    fun load(ctx: Context) {
        // If both the asset and the fallback are empty, keys can stay empty and every call reruns
        // the load.
        if (keys.isNotEmpty()) return
        // Insertion order follows the file, so the key list and the fingerprint follow line order.
        // A repeated key overwrites the value but keeps its first position.
        val m = LinkedHashMap<String, Array<String>>()
        try {
            ctx.applicationContext.assets.open("i18n/dict.tsv").bufferedReader().use { r ->
                for (line in r.lineSequence()) {
                    if (line.isBlank()) continue
                    // The split happens before unescaping, so an escaped \t inside a field never
                    // splits it. Lines with fewer than three fields are skipped, and extra fields
                    // are ignored.
                    val p = line.split('\t')
                    if (p.size >= 3) m[unesc(p[0])] = arrayOf(unesc(p[1]), unesc(p[2]))
                }
            }
        } catch (_: Exception) { /* asset absent → fall through to fallback */ }
        // The Kotlin map is used only when the asset produced no entries at all.
        if (m.isEmpty()) for ((k, v) in SFY_I18N_DICT) m[k] = v
        // Keys: prefer the loaded dictionary; fall back to the Kotlin RU list.
        val kr = if (m.isNotEmpty()) m.keys.toList() else SFY_I18N_RU.toList()
        // Template pairs: each {n} slot becomes a capture group, and a translated
        // template gets each captured variable substituted into its {n} slot.
        val phRe = Regex("\\{(\\d+)\\}")
        // Templates: keys with at least one slot and some literal letters.
        val tpl = kr.filter { phRe.containsMatchIn(it) && phRe.replace(it, "").any { ch -> ch.isLetter() } }
            // Longest literal text first so the most specific template wins
            // over a looser sibling.
            .sortedByDescending { phRe.replace(it, "").length }
            .map { tp ->
                val parts = phRe.split(tp)
                // Literal pieces are quoted and joined by lazy groups, so "{0} из {1}" becomes
                // quoted "" + (.+?) + quoted " из " + (.+?) + quoted "". Groups are numbered by
                // position in the key. trRaw puts group i into "{i}".
                val rx = parts.joinToString("(.+?)", transform = { Regex.escape(it) })
                // RegexOption.DOT_MATCHES_ALL: captured variables can span
                // several lines, which a plain `.` would not match.
                Triple(Regex("^$rx$", RegexOption.DOT_MATCHES_ALL), tp,
                       phRe.replace(tp, "").count { it.isLetter() } < 6)
            }
        // All fields are assigned before the memo is cleared and `version` is bumped, so readers
        // recompose against the new data.
        dict = m
        keys = kr
        templates = tpl
        // Lowercased key → original key, for the case-insensitive fallback.
        lowerIndex = kr.associateBy { it.lowercase() }
        memo.clear()
        version++
    }

    /** Replace the server translations with the `u:`-prefixed entries of [json]. */
    private fun applyJson(json: String) {
        // Entries without the "u:" prefix, and blank values, are dropped. For example "u:Да" →
        // "Да" is stored under key "Да".
        val o = JSONObject(json); val m = HashMap<String, String>()
        for (k in o.keys()) if (k.startsWith("u:")) {
            val v = o.optString(k); if (v.isNotBlank()) m[k.substring(2)] = v
        }
        // The map is replaced, not merged, so a later batch drops entries an earlier one supplied.
        server.clear(); server.putAll(m); memo.clear(); version++
    }

    /**
     * For en/tg, the baked column comes first, then the built-in table, then the server. For any
     * other code, the built-in table comes first, the server second and the English column third.
     * An empty cell counts as missing.
     */
    private fun look(k: String): String? {
        val pair = dict[k]
        return when (lang) {
            "en" -> pair?.get(0)?.takeIf { it.isNotEmpty() } ?: builtin[k] ?: server[k]
            "tg" -> pair?.get(1)?.takeIf { it.isNotEmpty() } ?: builtin[k] ?: server[k]
            else -> builtin[k] ?: server[k] ?: pair?.get(0)?.takeIf { it.isNotEmpty() }
        }
    }

    /** Russian text → [code]'s text from the built-in tables; empty for a language without one. */
    private fun builtinFor(code: String): Map<String, String> {
        val table = AppLanguage.entries.firstOrNull { it.code == code }?.let { builtinStrings(it) } ?: return emptyMap()
        val ru = STRINGS_RU.byKey()
        return table.byKey().entries.associate { (k, v) -> ru.getValue(k) to v }
    }

    /**
     * Tries an exact match, then a case-insensitive one, then templates. Returns s unchanged when
     * none of them yields a translation.
     */
    private fun trRaw(s: String, depth: Int): String {
        val t = s.trim(); if (t.isEmpty()) return s
        // The lookup uses the trimmed text, and the surrounding whitespace of s is put back around
        // the result.
        look(t)?.let { return if (t.length != s.length) s.replace(t, it) else it }   // whole string (keep original padding)
        // Case-insensitive fallback through the lowercased key index; an all-caps
        // source keeps its capitals in the translation.
        if (t == t.uppercase() && t.any { it.isLetter() }) {
            // Example: "СОХРАНИТЬ" has no exact key, its lowercase maps to "Сохранить", that
            // translates to "Save", and the result becomes "SAVE".
            lowerIndex[t.lowercase()]?.let { base -> look(base)?.let { return s.replace(t, it.uppercase()) } }
        } else {
            lowerIndex[t.lowercase()]?.let { base -> look(base)?.let { return s.replace(t, it) } }
        }
        // Template match, bounded by depth and length. Captured {n} values are
        // themselves translated recursively.
        if (depth < 2 && t.length < 400) for ((re, rp, numericOnly) in templates) {
            val m = re.matchEntire(t) ?: continue
            val groups = m.groupValues.drop(1)
            // For example "{0} км" has only two literal letters, so it matches "5 км" but not
            // "пять км".
            if (numericOnly && groups.isNotEmpty() && !groups.all { numeric.matches(it) }) continue
            // A matching template with no translation for this language does not stop the search;
            // the next template is tried.
            look(rp)?.let { tr ->
                var out = tr
                // Each captured value goes through the full lookup, so a captured Russian word is
                // translated too.
                groups.forEachIndexed { i, g -> out = out.replace("{$i}", trRaw(g, depth + 1)) }
                return s.replace(t, out)
            }
        }
        return s
    }

    /**
     * Reverses the TSV escaping. A lone trailing backslash is kept as is.
     */
    private fun unesc(s: String): String {
        val sb = StringBuilder(); var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c == '\\' && i + 1 < s.length) {
                val n = s[i + 1]
                // \n and \t become real characters; any other escaped character
                // is kept without its backslash. Skip by 2 past the escape.
                when (n) { 'n' -> sb.append('\n'); 't' -> sb.append('\t'); '\\' -> sb.append('\\'); else -> sb.append(n) }
                i += 2
            } else { sb.append(c); i++ }
        }
        return sb.toString()
    }

    /** Activate [code]; for languages not covered by the baked dictionary fetch from the backend once. */
    fun set(ctx: Context, code: String, name: String, baseUrl: String, token: String?) {
        // Called first because the fingerprint and the coverage check need `keys`.
        load(ctx)
        // Switching language drops the old server map, its load marker and the
        // memo: memo keys are the raw Russian UI strings, so a memo entry is only
        // correct for the language it was rendered in.
        if (code != lang) { server.clear(); loadedFor = null; memo.clear(); builtin = builtinFor(code) }
        // The language switches right away, so tr() shows baked or untranslated text until server
        // data arrives.
        lang = code                                        // ru needs no fetch (dict covers it)
        // Skipped when this language is already complete or a fetch for it is already running.
        if (code != "ru" && loadedFor != code && code !in inFlight) {
            val prefs = ctx.applicationContext.getSharedPreferences("selrezo_i18n", Context.MODE_PRIVATE)
            // Cache key includes a fingerprint of the current Russian key set so a
            // server cache generated for a different dictionary is never reused.
            val krKey = keys
            // Changes whenever a key is added, removed or reordered, which invalidates caches
            // built for another key set.
            val fp = "${krKey.size}_${krKey.joinToString("\u0001").hashCode()}"
            val ck = "t3_${code}_$fp"                          // versioned cache key
            // A cache hit installs the translations and marks the language complete without any
            // network call.
            prefs.getString(ck, null)?.let { applyJson(it); loadedFor = code; return }   // cached from a previous run
            // If every current key already resolves via the baked dict, there's
            // nothing to fetch for en/tg.
            if (code == "en" || code == "tg") {
                // The server map was just cleared on a switch, so this checks the baked columns
                // only.
                if (krKey.all { look(it) != null }) { loadedFor = code; return }
            }
            // Added before launch and removed in the finally block, so the slot is freed whatever
            // the fetch outcome.
            inFlight += code
            scope.launch {
                try {
                    // Ask the server to translate every key in one request; each
                    // key is sent as `u:KEY`, which is what applyJson reads back.
                    val krf = krKey.associateBy { "u:$it" }
                    val strings = JSONObject().also { o -> krf.keys.forEach { o.put(it, krf[it]) } }
                    val payload = JSONObject().put("lang", code).put("name", name).put("strings", strings)
                    val req = Request.Builder().url("$baseUrl/api/i18n")
                        .apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }
                        .post(payload.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                    http.newCall(req).execute().use { resp ->
                        val body = resp.body?.string()
                        // A non-2xx status or a missing body leaves obj null, which makes t null,
                        // so nothing is applied.
                        val obj = if (resp.isSuccessful && body != null) JSONObject(body) else null
                        val t = obj?.optJSONObject("t")
                        // A reply without a "partial" field counts as complete.
                        val partial = obj?.optBoolean("partial", false) ?: true
                        if (t != null && t.length() > 0) {
                            // Cache only a complete result; a partial one is applied
                            // but may be fetched again.
                            if (!partial) prefs.edit().putString(ck, t.toString()).apply()
                            // server and `version` are Compose state, so they are written on the
                            // main thread.
                            withContext(Dispatchers.Main) {
                                // Apply only if the user is still on this language —
                                // otherwise a slow fetch would paint the old language
                                // over a newer choice. A partial batch does not mark
                                // the language as loaded, so a later set() retries it.
                                if (lang == code) { applyJson(t.toString()); if (!partial) loadedFor = code }
                            }
                        }
                    }
                } catch (_: Exception) { /* no-op */ }
                finally { inFlight -= code }                 // free the slot on success OR failure
            }
        }
    }

    /** Translate a Russian literal/template for the active language (observable).
     *  `version` is read so every caller recomposes when the dictionary changes. */
    fun tr(s: String): String {
        // Reading it subscribes the caller, so a bump forces tr() to run again.
        version
        if (lang == "ru" || s.isBlank()) return s
        // Return the memo on a hit; otherwise translate and memoize the result.
        memo[s]?.let { return it }
        // A result identical to its input is memoized only once keys are loaded, so untranslated
        // text cached before load() cannot persist.
        return trRaw(s, 0).also { if (it != s || keys.isNotEmpty()) memo[s] = it }
    }
}

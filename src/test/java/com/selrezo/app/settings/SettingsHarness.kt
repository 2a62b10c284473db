package com.selrezo.app.settings

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.waitShowingScreen
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.math.abs

/** Starts the app signed in as a stub-server user and opens settings; a relaunch is a restart. */
class SettingsHarness(private val rule: ComposeTestRule, val user: StubServer.User) {
    private var scenario: ActivityScenario<MainActivity>? = null
    lateinit var vm: SelrezoViewModel

    /** (Re)starts the app and opens settings at [tab] once the profile has loaded. */
    fun launch(tab: SettingsTab? = null): SettingsHarness {
        scenario?.close()
        StubServer.useIn(user)
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE)
            .edit().putString("user_id", user.id).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity {
            vm = ViewModelProvider(it)[SelrezoViewModel::class.java]
        }.also { open += it }
        rule.waitUntil(10_000) { vm.s.myProfile.name.isNotEmpty() }
        scenario!!.onActivity { vm.openSettings(tab) }
        rule.waitForIdle()
        return this
    }

    companion object {
        private val open = mutableListOf<ActivityScenario<MainActivity>>()

        /** Closes the activities a test started (call after each test). */
        fun closeAll() { open.forEach { it.close() }; open.clear() }
    }

    /** Runs [block] on the current activity. */
    fun onActivity(block: (MainActivity) -> Unit) { scenario!!.onActivity(block) }

    /** Waits for [text]; a timeout's error carries the last toast and what the screen showed. */
    fun waitFor(text: String) = rule.waitShowingScreen(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The switch in the row labelled [label]: the one nearest to the label's height. */
    fun switchOf(label: String): SemanticsNodeInteraction {
        val y = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.y
        val switches = rule.onAllNodes(isToggleable())
        val nodes = switches.fetchSemanticsNodes()
        return switches[nodes.indices.minBy { abs(nodes[it].boundsInRoot.center.y - y) }]
    }

    /** The user's /users/me/settings on the server. */
    fun serverSettings(): JSONObject = JSONObject(StubServer.call("GET", "/users/me/settings", token = user.token).second)

    /** PATCHes the user's /users/me/settings (HttpURLConnection has no PATCH). */
    fun patchServerSettings(body: JSONObject) {
        OkHttpClient().newCall(Request.Builder().url("${StubServer.url}/api/users/me/settings")
            .header("Authorization", "Bearer ${user.token}")
            .patch(body.toString().toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    fun waitServer(check: (JSONObject) -> Boolean) = rule.waitUntil(10_000) { runCatching { check(serverSettings()) }.getOrDefault(false) }
}

package com.selrezo.app.settings

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.SettingsTab
import org.json.JSONObject

/** Starts the app signed in as a stub-server user and opens settings; a relaunch is a restart. */
class SettingsHarness(private val rule: ComposeTestRule, val user: StubServer.User) {
    private var scenario: ActivityScenario<MainActivity>? = null
    lateinit var vm: SelrezoViewModel

    /** (Re)starts the app and opens settings at [tab] once the profile has loaded. */
    fun launch(tab: SettingsTab? = null): SettingsHarness {
        scenario?.close()
        StubServer.useIn(user)
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity {
            vm = ViewModelProvider(it)[SelrezoViewModel::class.java]
        }
        rule.waitUntil(10_000) { vm.s.myProfile.name.isNotEmpty() }
        scenario!!.onActivity { vm.openSettings(tab) }
        rule.waitForIdle()
        return this
    }

    fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The switch in the row labelled [label]. */
    fun switchOf(label: String): SemanticsNodeInteraction = rule.onNode(isToggleable() and hasAnySibling(hasText(label)))

    /** The user's /users/me/settings on the server. */
    fun serverSettings(): JSONObject = JSONObject(StubServer.call("GET", "/users/me/settings", token = user.token).second)

    fun waitServer(check: (JSONObject) -> Boolean) = rule.waitUntil(10_000) { runCatching { check(serverSettings()) }.getOrDefault(false) }
}

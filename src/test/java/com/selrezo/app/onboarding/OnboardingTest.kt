/*
 * Runs MainActivity through ActivityScenario against StubServer and steps through the sign-in and
 * registration screens by their visible text. Each wait polls the Compose tree for up to 20
 * seconds. A sign-in counts as done when a token appears in "selrezo_prefs", the last step's text
 * is gone and /users/me returns the expected name. Every test starts through start(), which stores
 * the scenario so that close() can end it and reset the app language to Russian.
 */
package com.selrezo.app.onboarding

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selrezo.app.MainActivity
import com.selrezo.app.StubServer
import com.selrezo.app.ui.theme.SfyI18n
import com.selrezo.app.viewmodel.SelrezoViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sign-in and registration through MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingTest {
    /**
     * The rule is empty because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private var app: ActivityScenario<MainActivity>? = null

    private fun start(): ActivityScenario<MainActivity> {
        StubServer.useIn(null)
        return ActivityScenario.launch(MainActivity::class.java).also { app = it }
    }

    @After
    fun close() {
        app?.close()
        // The language is app-wide: the next test starts in Russian again.
        SfyI18n.set(ApplicationProvider.getApplicationContext(), "ru", "Russian", "", null)
    }

    /**
     * The match is a substring match, so a label with more text around it still counts.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitGone(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Finds the editable node whose text contains the given label or hint, and replaces all of its
     * text.
     */
    private fun type(field: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(field, substring = true)).performTextReplacement(value)

    /** Replaces the text of the step's only field. */
    private fun enter(value: String) = rule.onNode(hasSetTextAction()).performTextReplacement(value)

    /** Phone step: the number without the default dial code +7, then "Получить код". */
    private fun enterPhone(phone: String) {
        // The field already holds +7. A number without that prefix is passed through unchanged.
        enter(phone.removePrefix("+7"))
        rule.onNodeWithText("Получить код").performClick()
    }

    /** The code the server sent, as the code step shows it. */
    private fun devCode(): String {
        // Waits for the code step first, because shownCode reads a node that must already exist.
        waitFor("Код для входа:")
        return shownCode()
    }

    /**
     * Takes the part after ": " in the node's first text. For example, "Код для входа: 123456"
     * gives "123456".
     */
    private fun shownCode(): String = rule.onNode(hasText("Код для входа:", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.Text].first().text.substringAfter(": ")

    private fun savedToken(): String? = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE).getString("auth_token", null)

    /** Signed in: the last step ([stepText]) is gone and the saved token is the server's session of [name]. */
    private fun assertSignedInAs(name: String, stepText: String) {
        // The token is written before the step disappears, so the test waits for it first.
        rule.waitUntil(20_000) { savedToken() != null }
        waitGone(stepText)
        val me = StubServer.call("GET", "/users/me", token = savedToken())
        assertEquals(200, me.first)
        assertEquals(name, JSONObject(me.second).getString("name"))
    }

    @Test
    fun j1PhoneStepPicksCountryAndLanguageRefusesShortNumberAndSendsACode() {
        val ann = StubServer.register("Анна")
        start()
        // Switches the country to +1 and back, checking that the flag button follows each choice.
        rule.onNodeWithText("🇷🇺 +7").performClick()
        rule.onNodeWithText("+1  201 555 0123").performClick()
        rule.onNodeWithText("🇺🇸 +1").assertExists()
        rule.onNodeWithText("🇷🇺 +7").assertDoesNotExist()
        rule.onNodeWithText("🇺🇸 +1").performClick()
        rule.onNodeWithText("+7  912 345-67-89").performClick()
        // "123-456" is too short a number. The code request is refused, and the step asks for the
        // number again.
        type("912", "123-456")
        rule.onNodeWithText("Получить код").performClick()
        waitFor("Введи номер телефона")
        enterPhone(ann.phone)
        devCode()
        // The code step is now showing.
        rule.onNodeWithText("Подтвердите, что это вы").assertExists()
    }

    @Test
    fun j1LanguagePickerSwitchesTheAppLanguage() {
        start()
        rule.onNodeWithText("Русский", substring = true).performClick()
        rule.onNodeWithText("English", substring = true).performClick()
        // After English is picked, the phone step shows its English prompt.
        waitFor("Enter your number and we'll send a code")
    }

    @Test
    fun j2j5NewNumberRegistersWithAMailedCodeAndAcceptsTheTerms() {
        start()
        // The number falls between 9100000000 and about 9189999999, after +7. It is random, so it
        // is unknown to the server and the registration path opens.
        val phone = "+7" + (9100000000L + (Math.random() * 89999999).toLong())
        enterPhone(phone)
        waitFor("Регистрация")
        type("Ваше имя", "Борис")
        type("Email", "boris@mail.example")
        rule.onNodeWithText("Получить код").performClick()
        devCode()
        // «Назад» on the code step goes back to the name and email without asking the server (here out of reach).
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("selrezo_prefs", Context.MODE_PRIVATE)
        val server = prefs.getString("api_base", null)
        // Port 1 is unreachable. "Назад" must still return to the form, which shows that going
        // back needs no server call.
        prefs.edit().putString("api_base", "http://127.0.0.1:1/api").commit()
        rule.onNodeWithText("Назад").performClick()
        waitFor("Регистрация")
        // The real base is restored before the code is requested again.
        prefs.edit().putString("api_base", server).commit()
        rule.onNodeWithText("Получить код").performClick()
        val first = devCode()
        rule.onNodeWithText("Код отправлен на почту", substring = true).assertExists()
        // Resending is disabled while the countdown runs.
        rule.onNodeWithText("Отправить ещё раз через", substring = true).assertIsNotEnabled()
        // Moves the Compose clock past the wait, so the resend button appears.
        rule.mainClock.advanceTimeBy(31_000)
        waitFor("Отправить код ещё раз")
        rule.onNodeWithText("Отправить код ещё раз").performClick()
        // The resent code must differ from the first before it is entered.
        rule.waitUntil(20_000) { shownCode() != first }
        enter(shownCode())
        rule.onNodeWithText("Подтвердить").performClick()
        waitFor("Условия использования")
        // "Продолжить →" stays disabled until the terms box is ticked.
        rule.onNodeWithText("Продолжить →").assertIsNotEnabled()
        rule.onNodeWithText("Я прочитал(а) и принимаю условия").performClick()
        rule.onNodeWithText("Продолжить →").performClick()
        assertSignedInAs("Борис", "Условия использования")
    }

    @Test
    fun j3KnownNumberShowsTheServersErrorForAUsedCodeThenSignsInAndStaysSignedIn() {
        val ann = StubServer.register("Анна")
        start().run {
            enterPhone(ann.phone)
            val phone = JSONObject().put("phone", ann.phone)
            val code = devCode()
            // Another device signs in with this code first: the server refuses it to the app in its own words.
            StubServer.call("POST", "/auth/login", JSONObject(phone.toString()).put("code", code))
            enter(code)
            rule.onNodeWithText("Подтвердить").performClick()
            waitFor("Код устарел — запросите новый")
            // A fresh code is taken from send-otp's dev_code field.
            enter(JSONObject(StubServer.call("POST", "/auth/send-otp", phone).second).getString("dev_code"))
            rule.onNodeWithText("Подтвердить").performClick()
            assertSignedInAs("Анна", "Подтвердите, что это вы")
            // Ends this activity scenario. The token stays saved in prefs.
            close()
        }
        // Relaunched and stored in app so that @After closes it. If the sign-in title is missing,
        // the session survived the restart.
        app = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Войти в Selrezo").assertDoesNotExist()
    }

    @Test
    fun j4TwoStepPasswordAfterTheCodeRefusesAWrongOne() {
        val ann = StubServer.register("Анна")
        // The server gets a two-step password and hint before launch, so the password step follows
        // the code.
        StubServer.call("POST", "/users/me/2fa", JSONObject().put("password", "tulip42").put("hint", "цветок"), ann.token)
        start()
        enterPhone(ann.phone)
        enter(devCode())
        rule.onNodeWithText("Подтвердить").performClick()
        waitFor("Подсказка: цветок")
        type("Пароль", "rose")
        rule.onNodeWithText("Войти").performClick()
        // A wrong password keeps the password step open and shows the refusal.
        waitFor("Неверный пароль")
        enter("tulip42")
        rule.onNodeWithText("Войти").performClick()
        assertSignedInAs("Анна", "Облачный пароль")
    }

    @Test
    fun j6NewDeviceSignsInOnceTheMainPhoneApprovesItsQr() {
        val ann = StubServer.register("Анна")
        val app = start()
        rule.onNodeWithText("Вход по QR-коду", substring = true).performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("QR-код входа")).fetchSemanticsNodes().isNotEmpty() }
        var id: String? = null
        // The pending QR session id is read from the activity's view model.
        app.onActivity { id = ViewModelProvider(it)[SelrezoViewModel::class.java].qrLinkId.value }
        // ann's token approves the session, as the main phone would.
        assertEquals(200, StubServer.call("POST", "/auth/qr/$id/approve", token = ann.token).first)
        assertSignedInAs("Анна", "Вход по QR-коду")
    }
}

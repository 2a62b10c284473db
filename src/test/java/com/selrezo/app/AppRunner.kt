package com.selrezo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app headless under Robolectric (the host) and shows what is on screen: the semantics
 * tree is printed and target/screenshots/app-N.png written after the start and after each step.
 * Not a *Test class, so `mvn test` skips it; run it with
 *   mvn test -Dtest=AppRunner [-Dapp.steps="click:Получить код;type:912=9123456789;wait:1000"]
 *     [-Dapp.server=stub [-Dapp.user=Name]]
 * A step is `click:TEXT` (a node showing TEXT, or an icon described so), `type:TEXT=VALUE` (the text field showing TEXT)
 * or `wait:MS`. `app.server=stub` points the app at stubs/server (started here); with `app.user`
 * a new user of that name is registered there and the app starts signed in as them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppRunner {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    private fun dump(step: Int) {
        rule.waitForIdle()
        println("=== screen $step ===")
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        val png = File("target/screenshots/app-$step.png")
        app.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.absoluteFile.parentFile.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("=== screenshot: ${png.absolutePath}")
    }

    @Test
    fun run() {
        if (System.getProperty("app.server") == "stub") {
            StubServer.useIn(System.getProperty("app.user")?.let { StubServer.register(it) })
        }
        app = ActivityScenario.launch(MainActivity::class.java)
        dump(0)
        val steps = System.getProperty("app.steps", "").split(';').filter { it.isNotBlank() }
        steps.forEachIndexed { i, step ->
            val (kind, arg) = step.split(':', limit = 2)
            when (kind) {
                "click" -> rule.onAllNodes(hasText(arg) or hasContentDescription(arg))[0].performClick()
                "type" -> arg.split('=', limit = 2).let { (field, value) ->
                    rule.onAllNodes(hasSetTextAction() and hasText(field, substring = true))[0].performTextInput(value)
                }
                "wait" -> rule.mainClock.advanceTimeBy(arg.toLong())
            }
            dump(i + 1)
        }
    }
}

/*
 * Robolectric tests that launch MainActivity against the stub server. One checks the signed-out
 * start screen. The other registers a user, waits for the chat list, then checks the title's pixel
 * colour before and after switching the view model to the light theme. The pixel check renders the
 * activity's decor view to a bitmap and scans the title's bounds.
 */
package com.selrezo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.selrezo.app.viewmodel.SelrezoViewModel
import com.selrezo.app.viewmodel.ThemeMode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startShowsThePhoneStep() {
        // No user is passed, so no token is stored and the app starts on the sign-in step.
        StubServer.useIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Войти в Selrezo").assertIsDisplayed()
            rule.onNodeWithText("🇷🇺 +7").assertIsDisplayed()
            // Nothing has been typed yet, so the code button must start disabled.
            rule.onNodeWithText("Получить код").assertIsNotEnabled()
        }
    }

    /** Whether the chat list's title is drawn with pixels of [color] (its glyphs' cores). */
    private fun titleDrawnIn(app: ActivityScenario<MainActivity>, color: Int): Boolean {
        // Window bounds match the bitmap's pixel coordinates because the bitmap is drawn from the
        // window's decor view.
        val r = rule.onNodeWithText("Selrezo").fetchSemanticsNode().boundsInWindow
        var found = false
        app.onActivity { a ->
            val view = a.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            found = (r.left.toInt() until r.right.toInt()).any { x -> (r.top.toInt() until r.bottom.toInt()).any { y ->
                val p = bitmap.getPixel(x, y)
                // Sums the RGB differences and ignores alpha, and one close pixel is enough. For
                // example, a pixel of F3EBD7 against F5EBD7 differs by 2 and matches.
                abs(Color.red(p) - Color.red(color)) + abs(Color.green(p) - Color.green(color)) + abs(Color.blue(p) - Color.blue(color)) < 8
            } }
        }
        return found
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textWithoutItsOwnColourTakesTheThemesTextColour() {
        StubServer.useIn(StubServer.register("Аня"))
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Selrezo").fetchSemanticsNodes().isNotEmpty() }
            rule.waitUntil(5_000) { titleDrawnIn(app, 0xFFF5EBD7.toInt()) } // dark theme: TextPrimary
            // Sets the theme on the activity's own view model. The next wait polls until a redraw
            // shows the light colour.
            app.onActivity { ViewModelProvider(it)[SelrezoViewModel::class.java].setTheme(ThemeMode.LIGHT) }
            rule.waitUntil(5_000) { titleDrawnIn(app, 0xFF1E1A12.toInt()) } // light theme: its onBackground
        }
    }
}

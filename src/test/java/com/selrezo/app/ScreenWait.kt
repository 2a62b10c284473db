package com.selrezo.app

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import org.robolectric.shadows.ShadowToast

/** [ComposeTestRule.waitUntil] whose timeout fails with the last toast and the whole screen's semantics tree. */
fun ComposeTestRule.waitShowingScreen(timeoutMillis: Long, condition: () -> Boolean) = try { waitUntil(timeoutMillis, condition) }
    catch (e: ComposeTimeoutException) {
        throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()}\n" + onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE), e)
    }

package net.torlania.sitelineapp

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits for work that the main looper runs, such as toasts and Dispatchers.Main posts. */
fun AndroidComposeTestRule<*, out ComponentActivity>.waitFor(condition: () -> Boolean) =
    waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * Unlike waitFor, this does not idle the main looper. It only polls the semantics tree, for up to
 * 20 seconds.
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.signIn(user: String, password: String = "secret") {
    onNodeWithText("Username or Email").performTextInput(user)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign In").performClick()
}

/** Signs in as a user with one org and one group, and waits for the main screen's forms. */
fun AppRule.signInToForms(user: String = "single") {
    signIn(user)
    // "Site Inspection" marks that the forms list has loaded.
    waitForText("Site Inspection")
}

fun AppRule.tap(text: String) {
    // Waits for the node so the click does not fail on a screen that is still composing.
    waitForText(text)
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** Scrolls the screen's list to the row with this text, then taps it. */
fun AppRule.tapInList(text: String) {
    // performScrollToNode needs a scrollable container. This waits for one, and the first one
    // found is used.
    waitUntil(20_000) { onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    tap(text)
}

/**
 * Matches editable nodes whose text includes the label.
 */
fun AppRule.waitForEntry(label: String) =
    waitFor { onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }

/** Types into the form's entry row with this label, then taps Done. */
fun AppRule.enter(label: String, value: String) {
    waitForEntry(label)
    // An empty value types nothing but still taps Done, so the row is submitted blank.
    if (value.isNotEmpty()) onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
    onNodeWithContentDescription("Done").performClick()
    waitForIdle()
}

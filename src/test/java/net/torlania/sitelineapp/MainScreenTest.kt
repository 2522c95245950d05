/*
 * Checks the signed-in main screen: the Forms list and how back navigation leaves a form, how
 * group and organization choices change which forms are listed, the More screen's items, the
 * offline toggles and sign-out. Most assertions read the UI, while the state checks read
 * UserManager and TokenManager directly. Two tests set UserManager's offline flags by hand to
 * reach a state that a normal online sign-in never produces.
 */
package net.torlania.sitelineapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import net.torlania.sitelineapp.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = StubServer.freshApp()

    @Test
    fun formsTabListsTheGroupsFormsAndOpensOne() {
        rule.signInToForms()
        rule.onNodeWithText("Quick Note").assertExists()
        rule.tap("Site Inspection")
        rule.waitForText("Account")
        // back leaves the form, and a second back does not bring it again
        repeat(2) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        rule.waitForText("Quick Note")
        // No text entry is shown, so the form is no longer on screen.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(0)
    }

    @Test
    fun groupsTabMovesTheSelectionAndTheFormsFollow() {
        rule.signIn("multi")
        rule.tap("Harbor Works")
        rule.tap("Field Team")
        rule.waitForText("Site Inspection")
        rule.tap("Groups")
        rule.tap("Office")
        rule.tap("Forms")
        rule.waitForText("Quick Note")
        // After moving to Office, only that group's forms are listed.
        rule.onAllNodesWithText("Site Inspection").assertCountEquals(0)
    }

    @Test
    fun appInfoOpensUnderItsTopBar() {
        rule.signInToForms()
        rule.tap("More")
        rule.tap("App Info (This doesn't exist yet)")
        rule.waitForText("App Info")
    }

    @Test
    fun organizationsReloadTheGroupsOfTheChosenOne() {
        rule.signIn("multi")
        rule.tap("Harbor Works")
        rule.tap("Field Team")
        rule.waitForText("Site Inspection")
        rule.tap("More")
        rule.tap("Organizations")
        rule.waitForText("Closed Yard")
        rule.tap("Inland Depot")
        // Inland Depot has one group, whose only form is the note
        rule.waitFor { UserManager.user?.selectedOrg?.orgId == 2L }
        rule.waitForText("Quick Note")
        rule.onAllNodesWithText("Site Inspection").assertCountEquals(0)
    }

    @Test
    fun offlineModeAndOfflineLoginToggle() {
        rule.signInToForms()
        rule.tap("More")
        rule.tapInList("Offline Mode")
        rule.waitFor { UserManager.isOfflineModeEnabled }
        // Index 0 is the Offline Mode switch and index 1 is Allow Offline Login, following their
        // order on the More screen.
        rule.onAllNodes(isToggleable())[0].assertIsOn()
        rule.tapInList("Allow Offline Login")
        rule.waitFor { UserManager.isOfflineLoginAllowed() }
        rule.onAllNodes(isToggleable())[1].assertIsOn()
        rule.tapInList("Allow Offline Login")
        rule.waitFor { !UserManager.isOfflineLoginAllowed() }
        rule.onAllNodes(isToggleable())[1].assertIsOff()
    }

    @Test
    fun offlineModeOffWhileSignedInOfflineAsksToSignOut() {
        rule.signInToForms()
        // Set directly to act like an offline sign-in with offline mode already on.
        UserManager.loggedInOffline = true
        UserManager.isOfflineModeEnabled = true
        rule.tap("More")
        rule.tapInList("Offline Mode")
        rule.waitForText("You are signed in offline. Sign out to turn off offline mode?")
        rule.tap("Yes")
        rule.waitForText("Sign In")
        // Passes if either offline mode has been turned off or the user has been cleared by
        // signing out.
        assertTrue(UserManager.isOfflineModeEnabled.not() || UserManager.user == null)
    }

    @Test
    fun signOutReturnsToAFreshLoginScreen() {
        rule.signInToForms()
        rule.tap("More")
        rule.tapInList("Sign Out")
        rule.waitForText("Sign In")
        rule.onNodeWithText("Username or Email").assertExists()
        // The login fields don't keep the previous username.
        rule.onAllNodesWithText("single").assertCountEquals(0)
        rule.waitFor { UserManager.user == null }
        assertFalse(UserManager.loggedInOffline)
        assertEquals(null, net.torlania.sitelineapp.networking.TokenManager.token)
    }
}

/*
 * Covers the login screen and sign-in paths against the stub server. These include the connection
 * dialog that rewrites every request URL, credential errors, the choice of organization and group,
 * the forgot-password link, and offline sign-in from a stored password hash. Each test starts from
 * StubServer.freshApp. Some tests then change GlobalManager's connection port to 1, so that later
 * sign-ins can't reach the server and must fall back to what the app stored.
 */
package net.torlania.sitelineapp

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import net.torlania.sitelineapp.networking.Networking
import net.torlania.sitelineapp.networking.TokenManager
import net.torlania.sitelineapp.user.GlobalManager
import net.torlania.sitelineapp.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = StubServer.freshApp()

    @Test
    fun startsOnTheLoginScreen() {
        listOf("Username or Email", "Password", "Sign In", "Forgot password?").forEach {
            rule.onNodeWithText(it).assertExists()
        }
    }

    @Test
    fun connectionDialogSetsTheHostAndPortOfEveryUrl() {
        // Points the app at port 1 instead of the server's port, so the sign-in at the end passes
        // only if the port typed into the dialog took effect.
        StubServer.freshApp(port = 1)
        // A long press on the first clickable node opens the connection dialog.
        rule.onAllNodes(hasClickAction()).onFirst().performTouchInput { longClick() }
        rule.onNodeWithText("Host").performTextInput("http://127.0.0.1")
        rule.onNodeWithText("Port").performTextInput("${StubServer.port}")
        rule.onNodeWithText("OK").performClick()
        // Every path's URL is built as host, colon, port and path, so setting the host and port
        // here changes all requests.
        assertEquals("http://127.0.0.1:${StubServer.port}/api/mobility/auth/login", Networking.Path.LoginAndObtainToken.url)
        rule.signInToForms()
    }

    @Test
    fun signInChecksTheCredentials() {
        // An empty password is refused with the invalid-credentials dialog.
        rule.signIn("single", "")
        rule.waitForText("Username or password are invalid. Please check them and try again.")
        rule.onNodeWithText("OK").performClick()

        // The username field still holds "single", so only the password is typed.
        rule.onNodeWithText("Password").performTextInput("wrong")
        rule.onNodeWithText("Sign In").performClick()
        rule.waitForText("Wrong username or password.")
        // A failed sign-in leaves the app with no token.
        assertEquals(null, TokenManager.token)
    }

    @Test
    fun signInStoresTheTokenAndUser() {
        rule.signInToForms()
        assertNotNull(TokenManager.token)
        assertEquals("Sam Single", UserManager.user?.username)
        assertEquals(1L, UserManager.user?.selectedOrg?.orgId)
    }

    @Test
    fun severalActiveOrgsShowThePickerWithoutTheInactiveOne() {
        rule.signIn("multi")
        rule.waitForText("Organizations")
        rule.onNodeWithText("Inland Depot").assertExists()
        // The inactive organization is left out of the picker entirely.
        rule.onAllNodesWithText("Closed Yard").assertCountEquals(0)
        rule.tap("Harbor Works")
        // Harbor Works has two groups for this user: the group picker
        rule.waitForText("Groups")
        rule.tap("Office")
        rule.waitForText("Quick Note")
        // Only the Office group's forms are listed.
        rule.onAllNodesWithText("Site Inspection").assertCountEquals(0)
    }

    @Test
    fun noActiveOrgSaysSo() {
        rule.signIn("noorgs")
        rule.waitForText("You have no organizations.")
    }

    @Test
    fun anOrgWithoutGroupsSaysSo() {
        rule.signIn("nogroups")
        rule.waitForText("You have no groups.")
    }

    @Test
    fun forgotPasswordOpensTheBrowserOnTheServer() {
        rule.onNodeWithText("Forgot password?").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1:${StubServer.port}/#/forgot-password", intent.dataString)
    }

    @Test
    fun offlineSignInUsesTheStoredPasswordHash() {
        rule.signInToForms()
        rule.tap("More")
        // Turning this on keeps a hash of the password for later sign-ins that can't reach the
        // server.
        rule.tapInList("Allow Offline Login")
        rule.waitFor { UserManager.isOfflineLoginAllowed() }
        rule.tapInList("Sign Out")
        // the server can't be reached now
        GlobalManager.globalData = GlobalManager.globalData.apply { connection.port = "1" }
        rule.signIn("single", "wrong")
        // A wrong password offline ends in an error whose full text isn't fixed, so only its start
        // is matched.
        rule.waitForText("Something went wrong", substring = true)
        rule.onNodeWithText("OK").performClick()
        // Replacement rather than input, so "wrong" doesn't stay in front of the new password.
        rule.onNodeWithText("Password").performTextReplacement("secret")
        rule.onNodeWithText("Sign In").performClick()
        rule.waitForText("Site Inspection")
        assertTrue(UserManager.loggedInOffline)
    }

    @Test
    fun anOnlineSignInStoresTheHashOfTheNewPassword() {
        rule.signInToForms()
        rule.tap("More")
        rule.tapInList("Allow Offline Login")
        rule.waitFor { UserManager.isOfflineLoginAllowed() }
        // as if stored with a password the user has changed since
        UserManager.user = UserManager.user?.apply { hashedPass = "old" }
        rule.tapInList("Sign Out")
        // This online sign-in has to replace the stale hash. Otherwise the offline sign-in below,
        // made with the same password, would fail.
        rule.signInToForms()
        rule.tap("More")
        rule.tapInList("Sign Out")
        GlobalManager.globalData = GlobalManager.globalData.apply { connection.port = "1" }
        rule.signIn("single")
        rule.waitForText("Site Inspection")
        assertTrue(UserManager.loggedInOffline)
    }
}

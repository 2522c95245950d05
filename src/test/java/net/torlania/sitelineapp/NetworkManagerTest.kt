/*
 * Calls NetworkManager directly, without any UI, to check how it turns the server's answers into
 * Success or Failure results. Sign-in goes through a callback, so login polls for its result. The
 * later requests need a chosen organization, so signedInToOrg signs in first and then waits until
 * UserManager has stored that choice.
 */
package net.torlania.sitelineapp

import kotlinx.coroutines.runBlocking
import net.torlania.sitelineapp.models.forms.EntityFindRequest
import net.torlania.sitelineapp.models.forms.FormSubmitRequest
import net.torlania.sitelineapp.models.forms.QueryFilter
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.networking.Failure
import net.torlania.sitelineapp.networking.MobilityError
import net.torlania.sitelineapp.networking.NetworkManager
import net.torlania.sitelineapp.networking.Result
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.models.orgs.Orgs
import net.torlania.sitelineapp.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The branches NetworkManager takes on the server's answers, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

    @Before
    fun setUp() = StubServer.freshApp()

    private fun login(user: String, password: String): Result<Orgs> {
        var result: Result<Orgs>? = null
        // The callback sets result from another thread.
        NetworkManager.loginAndObtainOrgsAsync(LoginRequest(user, password, "1.0.6")) { result = it }
        // Polls every 10 ms for up to 10 seconds. On timeout, result is still null and the !!
        // below throws.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) Thread.sleep(10)
        return result!!
    }

    /** Signs in and chooses the user's org, as the requests after sign-in need. */
    private fun signedInToOrg() {
        // The cast throws if sign-in fails, which fails the test at this step.
        val orgs = login("single", "secret") as Success
        UserManager.setSelectedOrg(orgs.data.memberships.first())
        // Polls without a time limit until the selected organization has been stored.
        runBlocking { while (UserManager.getUser()?.selectedOrg == null) Thread.sleep(10) }
    }

    @Test
    fun anAnswerWithAnErrorMessageFailsWithThatMessage() {
        val result = login("single", "wrong")
        assertTrue(result is Failure && (result.error as MobilityError.CustomError).message == "Wrong username or password.")
    }

    @Test
    fun anAnswerWithoutAResultFailsAsDataMissing() {
        signedInToOrg()
        runBlocking {
            // The test expects an answer with no result for account 404, which NetworkManager
            // reports as DataMissing.
            val result = NetworkManager.performEntityFind(EntityFindRequest("Accounts", listOf(QueryFilter("AccountNo", "404", "EQUALS"))))
            assertTrue(result is Failure && result.error is MobilityError.DataMissing)
        }
    }

    @Test
    fun aSubmitFieldErrorFailsWithTheFieldName() {
        signedInToOrg()
        runBlocking {
            val result = NetworkManager.submitForm(FormSubmitRequest(2, mapOf("NOTE" to "")))
            assertTrue(result is Failure)
            // A field error carries the server's field name next to its message.
            assertEquals("NOTE", (result as Failure).fieldName)
            assertEquals("NOTE is required by the server.", result.error.message)
        }
    }
}

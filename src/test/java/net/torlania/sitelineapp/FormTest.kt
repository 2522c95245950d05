/*
 * Drives the form screens end to end under Robolectric, through MainActivity's Compose UI, against
 * the server that StubServer runs. Each test starts from StubServer.freshApp and signs in with the
 * shared helpers. It opens a form by tapping its name and answers rows with enter, which types a
 * value and then presses Done. Results are checked in three places: the server's recorded
 * submissions read as raw text, the drafts held by UserManager, and the toasts and logs posted on
 * the main looper. formModel reaches into the navigation back stack so a test can call the open
 * form's view model directly where the UI can't be driven, as with the camera.
 */
package net.torlania.sitelineapp

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavViewModelStoreProvider
import java.io.ByteArrayInputStream
import net.torlania.sitelineapp.models.viewmodels.FormLinearViewModel
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormTest {
    /**
     * A fresh MainActivity is launched for each test, and setUp resets the app's singletons before
     * it.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = StubServer.freshApp()

    /**
     * Returns everything the server has recorded as one string, so checks are substring matches on
     * that text.
     */
    private fun submissions() = StubServer.submissions()

    @Test
    fun fillAttachAndSubmitTheInspection() {
        // The two picked documents are backed by in-memory streams of 100 and 101 bytes, and those
        // sizes are asserted in the submission below.
        val photos = listOf(Uri.parse("content://docs/photo1.jpg"), Uri.parse("content://docs/photo2.jpg"))
        photos.forEachIndexed { i, uri ->
            shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(ByteArray(100 + i)) }
        }
        // Set before sign-in so the position is already known when the form is submitted; these
        // three numbers reappear in the stored submission.
        LocationManager.onLocationChanged(Location("gps").apply { latitude = 51.5; longitude = -0.12; accuracy = 8f })
        rule.signInToForms()
        rule.tap("Site Inspection")

        // auto-complete from the server, then the account's find populates and disables the site
        rule.waitForEntry("Account")
        // Typing only "21" makes the row's auto-complete list offer matches instead of submitting
        // a value.
        rule.onNode(hasSetTextAction() and hasText("Account")).performTextInput("21")
        // Waiting until "200" is no longer shown makes sure the list has been narrowed to the new
        // prefix before "210" is tapped.
        rule.waitFor { rule.onAllNodes(hasText("200")).fetchSemanticsNodes().isEmpty() }
        rule.tap("210")
        // The site name shows only after the account's find comes back, so waiting for it keeps
        // the next entry from racing that lookup.
        rule.waitForText("SOUTH GATE")
        rule.enter("Quantity", "5")
        // An empty value types nothing and only presses Done, which leaves Notes blank.
        rule.enter("Notes", "")
        // quantity under 10 hides the supervisor, who keeps the form's pre-filled value
        rule.enter("Part", "")
        // Typed in lower case, this is expected back as "L1" in the submission.
        rule.enter("Lot", "l1")

        rule.tapInList("Photos")
        // The Photos row should start a document picker for a result; the test inspects that
        // intent without starting it.
        val picker = shadowOf(rule.activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The result carries both URIs in one ClipData, the first as the primary item and the
        // second added after it, which is how a multi-select picker returns several documents.
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", photos[0]).apply { addItem(ClipData.Item(photos[1])) }
        })
        rule.waitForText("2 ATTACHMENTS")

        // Once the last row is answered, the form asks for confirmation before sending.
        rule.waitForText("Submit form?")
        rule.tap("Yes")
        // Polls the server until the site name shows up, because the upload finishes off the test
        // thread.
        rule.waitFor { submissions().contains("SOUTH GATE") }
        val stored = submissions()
        // Each snippet has to match the server's stored text exactly, including the space after
        // the colon and 8f printed as 8.0.
        listOf(""""ACCOUNT": "210"""", """"SUPERVISOR": "UNASSIGNED"""", """"LOT": "L1"""", """"latitude": 51.5""",
            """"longitude": -0.12""", """"accuracy": 8.0""", """"size": 100""", """"size": 101""").forEach {
            assertTrue("$it in $stored", stored.contains(it))
        }
        // the form starts again
        rule.waitForEntry("Account")
        // The success toast is posted on the main looper, so waitFor idles it before reading the
        // latest toast.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Form submitted successfully" }
    }

    /** The open form's view model, kept in its back stack entry's store. */
    private fun formModel(): FormLinearViewModel {
        // Local helper that lists every view model held in a store.
        fun ViewModelStore.models() = keys().map { get(it) }
        // The activity's own store holds exactly one navigation provider, and single() throws if
        // there are none or several.
        val nav = rule.activity.viewModelStore.models().filterIsInstance<NavViewModelStoreProvider>().single()
        // The per-entry stores sit in a private field that is read by reflection, so a change to
        // that field's name breaks this with an exception rather than returning an empty result.
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        // Looks through every back stack entry's store. It is only valid while exactly one form is
        // open.
        return stores.values.flatMap { (it as ViewModelStore).models() }.filterIsInstance<FormLinearViewModel>().single()
    }

    @Test
    fun scanAPartLabelWithTheCamera() {
        rule.signInToForms()
        rule.tap("Site Inspection")
        rule.enter("Account", "100")
        rule.waitForText("NORTH YARD")
        rule.enter("Quantity", "5")
        rule.enter("Notes", "")
        rule.waitForEntry("Part")
        // a denied camera brings the form back
        rule.onNodeWithContentDescription("Scan").performClick()
        // Clicking Scan with no grant asks for the camera permission; the wait holds until that
        // request is recorded.
        rule.waitFor { shadowOf(rule.activity).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.CAMERA) == true }
        val request = shadowOf(rule.activity).lastRequestedPermission
        // The denial is delivered by hand on the UI thread, as the system would deliver it.
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
        rule.waitForEntry("Part")

        // Granted app-wide, so the second Scan skips the request and moves straight to the camera
        // screen.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithContentDescription("Scan").performClick()
        // the camera screen takes the form's place; with no camera here, its bind fails and is logged
        rule.waitFor { ShadowLog.getLogsForTag("CameraScreen").any { it.msg.startsWith("Camera binding failed") } }
        // The form's title is gone while the camera screen is showing.
        rule.onNodeWithText("Site Inspection").assertDoesNotExist()

        // the camera hands the GS1 payload on; the scan actions fill the part and the lot
        formModel().handleScannerResult("[)>\u001E06\u001D12Pabc-123\u001D1TLot55\u001E")
        rule.waitForText("ABC-123")
        rule.waitForEntry("Lot")
        // The Lot entry shows its label together with the value the scan filled in.
        rule.onNode(hasSetTextAction() and hasText("Lot")).assertTextEquals("Lot", "LOT55")
    }

    @Test
    fun rowsRefuseAnEmptyRequiredValueAndAFailedValidation() {
        rule.signInToForms()
        rule.tap("Site Inspection")
        // Pressing Done on an empty required row brings up a dialog instead of moving on.
        rule.enter("Account", "")
        rule.waitForText("This field is required. Please enter a value.")
        rule.tap("OK")
        // Tapping the label reopens the row for a second try after the dialog is dismissed.
        rule.tap("Account")
        rule.enter("Account", "555")
        // The value passes the required check but fails the row's validation, and the row is
        // marked with an error.
        rule.waitForText("Unknown account.")
        rule.onNodeWithText("Error on field: Account").assertExists()
    }

    @Test
    fun aServerErrorOnAFieldMarksThatRow() {
        rule.signInToForms()
        rule.tap("Quick Note")
        // The empty note passes in the app and is rejected by the server, which names the field in
        // its answer.
        rule.enter("Note", "")
        rule.tap("Yes")
        rule.waitForText("NOTE is required by the server.")
        rule.onNodeWithText("Form Submit Failed!").assertExists()
        // A rejected submit is not recorded, so no submission for form 2 appears.
        assertTrue(!submissions().contains(""""formId": 2"""))
    }

    @Test
    fun saveAndDeleteDrafts() {
        rule.signInToForms()
        rule.tap("Site Inspection")
        rule.enter("Account", "100")
        rule.waitForText("NORTH YARD")
        // Saving while the form is only partly filled.
        rule.onNodeWithContentDescription("Outlined.Save").performClick()
        rule.tap("Yes")
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Draft saved" }
        assertEquals(1, UserManager.user?.formDrafts?.size)
        assertEquals("100", UserManager.user?.formDrafts?.first()?.formRows?.first()?.value)
        // An unfinished draft stores its rows and has no submit request.
        assertNull(UserManager.user?.formDrafts?.first()?.formSubmitRequest)

        rule.tap("Drafts")
        rule.tap("Site Inspection")
        rule.waitForText("NORTH YARD")
        // The draft opens with its saved account and site, and can be deleted from there.
        rule.onNodeWithContentDescription("Outlined.Delete").performClick()
        rule.waitForText("Delete this draft forever?")
        rule.tap("Yes")
        rule.waitFor { UserManager.user?.formDrafts?.isEmpty() == true }
        // Once the draft is gone, its entry no longer appears in the Drafts list.
        rule.waitFor { rule.onAllNodes(hasText("Site Inspection")).fetchSemanticsNodes().isEmpty() }

        // the Forms tab lists the forms again; a completed form is kept with its submit request, and starts again
        rule.tap("Forms")
        rule.tap("Quick Note")
        rule.enter("Note", "done")
        // Declining the submit prompt leaves a completed form that has not been sent.
        rule.tap("No")
        rule.onNodeWithContentDescription("Outlined.Save").performClick()
        rule.tap("Yes")
        rule.waitFor { UserManager.user?.formDrafts?.size == 1 }
        // The saved record holds the value in upper case, keyed by the field's name.
        assertEquals(mapOf("NOTE" to "DONE"), UserManager.user?.formDrafts?.first()?.formSubmitRequest?.record)
        // Saving a completed form restarts it at its first row.
        rule.waitForEntry("Note")
    }

    @Test
    fun offlineModeKeepsTheSubmittedFormAsACompletedDraft() {
        rule.signInToForms()
        rule.tap("More")
        // The toggle sits further down the More list, so the list is scrolled to it first.
        rule.tapInList("Offline Mode")
        rule.waitFor { UserManager.isOfflineModeEnabled }
        rule.tap("Forms")
        rule.tap("Quick Note")
        rule.enter("Note", "kept")
        // With offline mode on, finishing the form offers to save it instead of submitting it.
        rule.waitForText("Offline mode is on. Save the form to submit later?")
        rule.tap("Yes")
        rule.waitFor { UserManager.user?.formDrafts?.size == 1 }
        val draft = UserManager.user!!.formDrafts.first()
        assertNotNull(draft.formSubmitRequest)
        assertEquals(mapOf("NOTE" to "KEPT"), draft.formSubmitRequest?.record)
        // Nothing reaches the server while offline mode is on.
        assertTrue(!submissions().contains("KEPT"))
    }
}

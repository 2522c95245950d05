/*
 * Drives the Drafts tab end to end under Robolectric. Each test starts from StubServer.freshApp
 * and signs in. Drafts are built either through the UI in offline mode or directly with
 * UserManager.saveDraft. The tests then tap the top bar's icons by their content descriptions and
 * wait on UserManager's user or on screen text.
 */
package net.torlania.sitelineapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.forms.FormSubmitRequest
import net.torlania.sitelineapp.models.ui.Attachments
import net.torlania.sitelineapp.models.ui.FormRow
import net.torlania.sitelineapp.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = StubServer.freshApp()

    /** Fills the note in offline mode, which keeps it as a completed draft. */
    private fun keepNoteOffline(note: String) {
        rule.tap("Quick Note")
        // Counted before entry, so the wait below can tell that exactly one draft was added.
        val drafts = UserManager.user?.formDrafts?.size ?: 0
        rule.enter("Note", note)
        rule.tap("Yes")
        rule.waitFor { UserManager.user?.formDrafts?.size == drafts + 1 }
    }

    /**
     * A null note saves the draft with no submit request, which the Drafts screen treats as
     * incomplete; a note saves a request that maps NOTE to it.
     */
    private fun completedDraft(note: String?, formRows: List<FormRow> = listOf()) {
        val form = UserManager.user!!.groups!!.first().forms.first { it.formId == 2L }
        val request = note?.let { FormSubmitRequest(2, mapOf("NOTE" to it)) }
        UserManager.saveDraft(FormDraft(form = form, fields = form.fields.toMutableList(), formRows = formRows,
            selectedRowIndex = null, formSubmitRequest = request), null) {}
        // Waits only for the list to be non-empty, so a second call returns at once when drafts
        // already exist.
        rule.waitFor { UserManager.user?.formDrafts?.isNotEmpty() == true }
    }

    @Test
    fun submitAllSendsTheCompletedDraftsAndKeepsTheRefusedOneWithItsError() {
        // Offline mode is switched on around the two entries so that both become drafts, and off
        // again so that submitting is allowed.
        rule.signInToForms()
        rule.tap("More")
        rule.tapInList("Offline Mode")
        rule.tap("Forms")
        keepNoteOffline("sent")
        rule.tap("Forms")
        // The empty note is the one the stub server refuses.
        keepNoteOffline("")
        rule.tap("More")
        rule.tapInList("Offline Mode")
        rule.waitFor { !UserManager.isOfflineModeEnabled }

        rule.tap("Drafts")
        rule.onNodeWithContentDescription("Outlined.CloudUpload").performClick()
        rule.waitForText("Submit all completed drafts?")
        rule.tap("Yes")
        rule.waitForText("NOTE is required by the server.")
        // The note typed as "sent" arrives upper-cased in the posted record.
        assertTrue(StubServer.submissions().contains(""""NOTE": "SENT""""))
        // Only the refused draft is left, and it keeps its error.
        rule.waitFor { UserManager.user?.formDrafts?.size == 1 }

        // the refused draft opens where it was left, with its error
        rule.tap("Quick Note")
        rule.waitForText("Form Submit Error")
        rule.onNodeWithText("NOTE is required by the server.").assertExists()
    }

    @Test
    fun submitAllSaysWhenNothingCanBeSent() {
        rule.signInToForms()
        completedDraft(null)
        rule.tap("Drafts")
        rule.waitForText("Quick Note")
        rule.onNodeWithContentDescription("Outlined.CloudUpload").performClick()
        rule.waitForText("There are no completed drafts to submit.")
        rule.tap("OK")

        completedDraft("x")
        // Set directly on UserManager rather than through the More tab.
        UserManager.isOfflineModeEnabled = true
        rule.tap("Forms")
        rule.tap("Drafts")
        rule.onNodeWithContentDescription("Outlined.CloudUpload").performClick()
        rule.waitForText("Drafts can't be submitted in offline mode. Turn offline mode off to submit them.")
        rule.tap("OK")
        // Neither refusal removes a draft: the incomplete one and the completed "x" are both kept.
        assertEquals(2, UserManager.user?.formDrafts?.size)
    }

    @Test
    fun deleteAllEmptiesTheList() {
        rule.signInToForms()
        // a row with no attachment list is stored with a null one, and loads back
        completedDraft("x", listOf(FormRow().apply { attachments = Attachments(null) }))
        rule.waitFor { UserManager.obtainUserFromDisk()?.formDrafts?.size == 1 }
        rule.tap("Drafts")
        rule.waitForText("Quick Note")
        rule.onNodeWithContentDescription("Outlined.Delete").performClick()
        rule.tap("Yes")
        rule.waitFor { UserManager.user?.formDrafts?.isEmpty() == true }
        // Waits until no node shows the form label, so the list on screen has emptied and not only
        // the model.
        rule.waitFor { rule.onAllNodes(hasText("Quick Note")).fetchSemanticsNodes().isEmpty() }
    }
}

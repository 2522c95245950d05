/*
 * Each test decodes a Form from inline JSON and wraps it in a FormLinearViewModel with no screen
 * attached. It then calls the model's handlers directly, as the entry widgets would. until flushes
 * the main looper while it polls, so assertions read the rows and alertManager only after the
 * model has settled.
 */
package net.torlania.sitelineapp

import android.os.Looper
import kotlinx.serialization.json.Json
import net.torlania.sitelineapp.models.forms.Form
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.models.ui.FormRow
import net.torlania.sitelineapp.models.viewmodels.FormLinearViewModel
import net.torlania.sitelineapp.networking.NetworkManager
import net.torlania.sitelineapp.networking.Success
import net.torlania.sitelineapp.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules the rows rest on, run through FormLinearViewModel with forms that need no server.
 */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    @Before
    fun setUp() = StubServer.freshApp()

    /**
     * Builds one field's JSON; extra is spliced in before the closing brace, so it must start with
     * a comma.
     */
    private fun field(name: String, extra: String = "") =
        """{"name": "$name", "label": "$name", "sequence": 0, "defaultValue": "", "hidden": false, "disabled": false, "required": false $extra}"""

    /**
     * formActions is spliced in after the fields array the same way and adds actions at form
     * level.
     */
    private fun model(vararg fields: String, formActions: String = "") = FormLinearViewModel(
        Json.decodeFromString(Form.serializer(), """{"formId": 9, "name": "T", "label": "T", "fields": [${fields.joinToString()}] $formActions}""")
    )

    /**
     * Polls for up to ten seconds, running the main looper's pending tasks between checks and
     * sleeping 5 ms; a timeout fails with "condition not met".
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "condition not met" }
            Thread.sleep(5)
        }
    }

    private val FormLinearViewModel.rows: List<FormRow> get() = _formRows.value

    /** Completes the new last row with the value given, or with its own value. */
    private fun FormLinearViewModel.complete(index: Int, value: String? = null) {
        // Waits for the row to exist, since a row appears only after the one before it is done.
        until { rows.size > index }
        handleFormRowCompleted(index, value ?: rows[index].value)
        // Either outcome ends the wait, so callers check inputError themselves when they expect a
        // refusal.
        until { rows[index].completed || rows[index].inputError }
    }

    /**
     * Builds a POPULATE action that writes YES into target when value, compared by operand with
     * compare, holds.
     */
    private fun populateWhen(target: String, value: String, operand: String, compare: String) =
        """{"type": "POPULATE", "map": {"$target": "YES"}, "conditions": [{"value": "$value", "operand": "$operand", "compareValue": "$compare"}]}"""

    @Test
    fun conditionsCompareByOperand() {
        // Each key names both a target field and its action; Q carries every action as a
        // post-action, so completing Q fills all the targets at once.
        val checks = mapOf(
            "GT" to populateWhen("GT", "@Q@", "GREATERTHAN", "10"),
            "LT" to populateWhen("LT", "@Q@", "LESSTHAN", "10"),
            "GE" to populateWhen("GE", "@Q@", "GREATERTHANOREQUAL", "50"),
            "LE" to populateWhen("LE", "@Q@", "LESSTHANOREQUAL", "49"),
            "EQ" to populateWhen("EQ", "@Q@", "EQUALS", "50"),
            "NE" to populateWhen("NE", "@Q@", "NOTEQUALS", "50"),
            "EX" to populateWhen("EX", "Q", "EXISTS", "@FIELD"),
            "NX" to populateWhen("NX", "MISSING", "NOTEXISTS", "@FIELD"),
            "NAN" to populateWhen("NAN", "@Q@", "GREATERTHAN", "abc"),
        )
        val model = model(field("Q", """, "postActions": [${checks.values.joinToString()}]"""), *checks.keys.map { field(it) }.toTypedArray())
        model.complete(0, "50")
        checks.keys.indices.forEach { model.complete(it + 1) }
        val values = model.rows.drop(1).associate { it.name to it.value }
        // With Q at 50: GT holds (50 > 10), LT fails, GE holds at 50, LE fails against 49, EQ
        // holds and NE fails. EXISTS finds field Q, NOTEXISTS finds no field MISSING, and a
        // compare value that is not a number makes GREATERTHAN fail.
        assertEquals(mapOf("GT" to "YES", "LT" to "", "GE" to "YES", "LE" to "", "EQ" to "YES", "NE" to "",
            "EX" to "YES", "NX" to "YES", "NAN" to ""), values)
    }

    @Test
    fun aLabelWithoutThePartCodeFailsTheScanValidation() {
        val scanActions = """, "barcodeConfiguration": {"scanActions": [
            {"type": "VALIDATE", "conditions": [{"value": "12P", "operand": "EXISTS", "compareValue": "#BARCODE"}], "errorMessage": "Scan a part label."},
            {"type": "POPULATE", "map": {"PART": "#12P#", "LOT": "#1T#"}}]}"""
        // the value stays, uncompleted
        val refused = model(field("PART", scanActions), field("LOT"))
        until { refused.rows.size == 1 }
        // The VALIDATE needs a 12P element in the scan, and this text contains no 12P, so its
        // error message is shown.
        refused.handleScannerResult("[)>\u001E06\u001D1TLot55\u001E")
        until { refused.alertManager.showAlert.value }
        assertEquals("Scan a part label.", refused.alertManager.body.value)
        // The row keeps the scanned text as its value, upper-cased.
        until { refused.rows[0].value == "[)>\u001E06\u001D1TLOT55\u001E" }
        assertFalse(refused.rows[0].completed)
    }

    @Test
    fun requiredRowsRefuseEmptyValues() {
        // Q's REQUIRED post-action makes NOTES required once Q is done, while FILES is required by
        // its own definition.
        val model = model(
            field("Q", """, "postActions": [{"type": "REQUIRED", "map": {"NOTES": "true"}}]"""),
            field("NOTES"),
            """{"name": "FILES", "label": "Files", "type": "ATTACHMENTS", "sequence": 0, "defaultValue": "", "hidden": false, "disabled": false, "required": true}"""
        )
        model.complete(0, "1")
        model.complete(1, "")
        assertTrue(model.rows[1].inputError)
        assertEquals("This field is required. Please enter a value.", model.alertManager.body.value)

        model.handleRowSelected(1, 1)
        model.complete(1, "note")
        until { model.rows.size == 3 }
        // Attaching an empty list fills the required row with a fixed text and marks it errored.
        model.handleAttachFiles(emptyList())
        until { model.rows[2].inputError }
        assertEquals("NO ATTACHMENTS ADDED", model.rows[2].value)
        assertEquals("This field is required. Please attach files.", model.alertManager.body.value)
    }

    @Test
    fun autoCompleteFiltersTakeTheCurrentValueOfTheFieldTheyName() {
        // Signs in against the stub server and selects the first org, since the autocomplete
        // search is a network request built with a token and an org id.
        NetworkManager.loginAndObtainOrgsAsync(LoginRequest("single", "secret", "1")) {
            UserManager.setSelectedOrg((it as Success).data.memberships.first())
        }
        until { UserManager.user?.selectedOrg != null }
        val model = model(field("REGION"), field("ACCOUNT", """, "autoComplete": {"label": "A", "entityId": "Accounts", "entityColumn": "AccountNo",
            "filters": [{"columnMapping": "Region", "filterSearch": "@REGION@", "operand": "EQUALS"}]}"""))
        model.complete(0, "north")
        // The filter's @REGION@ takes REGION's current value, so north brings back the stub's
        // answer for north.
        until { model.autoCompleteSuggestions.value == listOf("100") }
        model.handleRowSelected(0, 1)
        until { model.rows[0].editMode && model.rows.size == 1 }
        model.complete(0, "south")
        // After the edit the filter sends south, and the suggestions change to match.
        until { model.autoCompleteSuggestions.value == listOf("200", "210") }
    }

    @Test
    fun editingAnEarlierRowRerunsTheRulesOfTheRowsAfterIt() {
        val model = model(
            field("A"),
            field("B", """, "preActions": [{"type": "DISABLE", "map": {"B": "true"}, "conditions": [{"value": "@A@", "operand": "EQUALS", "compareValue": "lock"}]}],
                "postActions": [{"type": "VALIDATE", "conditions": [{"value": "@A@", "operand": "NOTEQUALS", "compareValue": "bad"}], "errorMessage": "A is bad."}]"""),
            field("C")
        )
        // With A at open, the DISABLE pre-action on B does not fire.
        model.complete(0, "open")
        model.complete(1, "b")
        until { model.rows.size == 3 }
        assertFalse(model.rows[1].disabled)

        // Reopening A drops the new last row C, so two rows remain, and completing A again re-runs
        // B's rules.
        model.handleRowSelected(0, 2)
        until { model.rows[0].editMode && model.rows.size == 2 }
        model.complete(0, "lock")
        until { model.rows.size == 3 }
        assertTrue(model.rows[1].disabled)

        model.handleRowSelected(0, 2)
        until { model.rows[0].editMode && model.rows.size == 2 }
        model.complete(0, "bad")
        until { model.rows[1].inputError }
        assertEquals("A is bad.", model.alertManager.body.value)
        // The failing post-action is reported against the row it belongs to, B, not against the
        // edited row A.
        assertEquals("Error on field: B", model.alertManager.title.value)

        // a required row left empty stays errored when an earlier row is done again
        val required = model(field("A"), field("B").replace("\"required\": false", "\"required\": true"), field("C"))
        required.complete(0, "a")
        required.complete(1, "")
        required.handleRowSelected(0, 1)
        until { required.rows[0].editMode }
        required.handleFormRowCompleted(0, "a2")
        until { required.rows.size == 3 }
        assertTrue(required.rows[1].inputError)
        assertFalse(required.rows[1].completed)
    }

    @Test
    fun aFailedFormValidationHoldsTheSubmit() {
        // The VALIDATE sits in the form's own post-actions, and completing the only field triggers
        // it.
        val model = model(field("A"), formActions = """, "postActions": [{"type": "VALIDATE",
            "conditions": [{"value": "@A@", "operand": "NOTEQUALS", "compareValue": "expired"}], "errorMessage": "Expired."}]""")
        model.complete(0, "expired")
        until { model.alertManager.showAlert.value }
        assertEquals("Expired.", model.alertManager.body.value)

        val passing = model(field("A"), formActions = """, "postActions": [{"type": "VALIDATE",
            "conditions": [{"value": "@A@", "operand": "NOTEQUALS", "compareValue": "expired"}], "errorMessage": "Expired."}]""")
        passing.complete(0, "fresh")
        until { passing.alertManager.showAlert.value }
        // When the validation passes, the next alert is the submit prompt.
        assertEquals("Submit form?", passing.alertManager.title.value)
    }
}

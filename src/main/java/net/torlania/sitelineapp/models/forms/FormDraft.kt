/*
 * Holds a serializable snapshot of a form in progress: its fields, rows, selected row, pending
 * submit request and any error.
 */
package net.torlania.sitelineapp.models.forms

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.ui.FormRow

/**
 * Each construction without id or savedAt gets a fresh random UUID and the current local time as
 * month/day/year on a 12-hour clock with AM/PM.
 */
@Serializable
data class FormDraft(
    var id: String = UUID.randomUUID().toString(),
    var savedAt: String = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(Date()),
    val form: Form,
    val fields: MutableList<Field>,
    val formRows: List<FormRow>,
    val selectedRowIndex: Int?,
    var formSubmitRequest: FormSubmitRequest?,
    var errorMessage: String? = null
)

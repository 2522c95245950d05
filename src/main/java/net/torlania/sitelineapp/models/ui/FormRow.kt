/*
 * Holds the state of one serializable form row: its field type, texts, current value and display
 * flags. The builder-style setters each assign one property and return the same instance, so a row
 * can be set up in a single chained expression. copy() builds a separate row carrying over every
 * property.
 */
package net.torlania.sitelineapp.models.ui

import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.forms.FieldType

@Serializable
class FormRow {

    /**
     * These defaults apply to a row built with FormRow() and, through kotlinx serialization, to
     * any property missing from decoded input.
     */
    var type: FieldType = FieldType.TEXTENTRY
    var attachments: Attachments? = null
    var name: String = ""
    var label: String = "Enter Information"
    var placeholderText: String = "Type or Scan Barcode"
    var value: String = ""
    var inputError: Boolean = false
    var completed: Boolean = false
    var editMode: Boolean = false
    var hidden: Boolean = false
    var disabled: Boolean = false
    var required: Boolean = false

    // Allow for setting in an expression
    fun type(fieldType: FieldType): FormRow {
        this.type = fieldType
        return this
    }

    fun hidden(hide: Boolean): FormRow {
        this.hidden = hide
        return this
    }

    fun disabled(disable: Boolean): FormRow {
        this.disabled = disable
        return this
    }

    fun required(require: Boolean): FormRow {
        this.required = require
        return this
    }

    fun name(text: String): FormRow {
        this.name = text
        return this
    }

    fun label(text: String): FormRow {
        this.label = text
        return this
    }

    fun placeholderText(text: String): FormRow {
        this.placeholderText = text
        return this
    }

    /**
     * Writes straight into value, so it overwrites anything already there; no separate default is
     * kept.
     */
    fun defaultValue(defaultValue: String): FormRow {
        this.value = defaultValue
        return this
    }

    /**
     * Copies each property by hand, so a property added to the class must also be added here or
     * copies fall back to its default. Attachments go through their own copy(), and null stays
     * null.
     */
    fun copy(): FormRow {
        val row = FormRow()
        row.type = this.type
        row.attachments = this.attachments?.copy()
        row.name = this.name
        row.label = this.label
        row.placeholderText = this.placeholderText
        row.value = this.value
        row.inputError = this.inputError
        row.completed = this.completed
        row.editMode = this.editMode
        row.hidden = this.hidden
        row.disabled = this.disabled
        row.required = this.required

        return row
    }
}

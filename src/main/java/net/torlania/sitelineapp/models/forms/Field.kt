/*
 * Holds one serializable form field: its identity, display text, order, default value and flags,
 * plus optional lookup, autocomplete, barcode settings and pre and post action lists.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

/**
 * Decoding fails when a property without a default is missing. Only the default value and the
 * three flags are vars, so they can change after construction.
 */
@Serializable
data class Field(
    val fieldId: Int? = null,
    val formId: Int? = null,
    val type: FieldType? = null,
    val name: String,
    val label: String,
    val sequence: Int,
    var defaultValue: String,
    var hidden: Boolean,
    var disabled: Boolean,
    var required: Boolean,
    val entityLookup: EntityLookup? = null,
    val autoComplete: AutoCompleteRequest? = null,
    val barcodeConfiguration: BarcodeConfiguration? = null,
    val preActions: List<Action>? = null,
    val postActions: List<Action>? = null
)

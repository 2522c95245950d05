package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

/**
 * The record maps each field name to its value; the location is null when no fix has arrived.
 */
@Serializable
data class FormSubmitRequest(
    val formId: Long,
    val record: Map<String, String>,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracy: Float? = null
)

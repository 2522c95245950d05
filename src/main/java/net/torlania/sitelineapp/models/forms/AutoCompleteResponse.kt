/*
 * Serializable reply with an optional list of strings and an optional error, both defaulting to
 * null.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class AutoCompleteResponse(
    val result: List<String>? = null,
    val error: String? = null
)

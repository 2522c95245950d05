/*
 * Serializable request naming an entity column; filters default to null and search text to empty.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class AutoCompleteRequest(
    val label: String,
    val entityId: String,
    val entityColumn: String,
    var filters: List<QueryFilter>? = null,
    var searchValue: String = ""
)

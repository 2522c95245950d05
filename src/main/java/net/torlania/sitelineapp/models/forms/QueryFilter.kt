package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys; only filterSearch can change after construction.
 */
@Serializable
data class QueryFilter(
    // String that represents the column to filter by
    val columnMapping: String,
    // String that represents the search query
    var filterSearch: String,
    // String that represents the operand to apply against the filter
    val operand: String,
)

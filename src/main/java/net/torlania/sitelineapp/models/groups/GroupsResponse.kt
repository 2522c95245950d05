/*
 * Serializable reply with an optional Groups result and optional error text, both defaulting to
 * null.
 */
package net.torlania.sitelineapp.models.groups

import kotlinx.serialization.Serializable

@Serializable
data class GroupsResponse(
    val result: Groups? = null,
    val error: String? = null
)

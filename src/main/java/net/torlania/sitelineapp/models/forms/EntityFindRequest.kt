package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class EntityFindRequest (
    val entityId: String,
    var filters: List<QueryFilter>,
) {
    // Deep copy: every filter is copied as well
    fun copy(): EntityFindRequest {
        // Builds a new filter list, so the two requests never share one; the immutable entityId
        // string is reused.
        return EntityFindRequest(
            entityId, filters.map { it.copy() }
        )
    }
}

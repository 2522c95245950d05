/*
 * Serializable pair of an entity name and a partition, encodable with kotlinx.serialization.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class EntityQuery(
    val entity: String,
    val partition: String
)

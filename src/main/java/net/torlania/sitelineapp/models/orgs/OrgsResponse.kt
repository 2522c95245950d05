/*
 * Serializable response carrying a nullable Orgs result and nullable error message.
 */
package net.torlania.sitelineapp.models.orgs

import kotlinx.serialization.Serializable

@Serializable
data class OrgsResponse (
    val result: Orgs?,
    val error: String?,
)

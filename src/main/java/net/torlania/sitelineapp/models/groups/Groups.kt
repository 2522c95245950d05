/*
 * Serializable wrapper that holds a list of Group records under the key groups.
 */
package net.torlania.sitelineapp.models.groups

import kotlinx.serialization.Serializable

@Serializable
data class Groups (val groups: List<Group>)

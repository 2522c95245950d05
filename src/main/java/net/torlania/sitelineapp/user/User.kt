/*
 * Holds one user's account record as a serializable data class; only the id, username and icon
 * must be given, while the rest default to null or an empty draft list.
 */
package net.torlania.sitelineapp.user

import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.groups.Group
import net.torlania.sitelineapp.models.orgs.OrgMembership
import net.torlania.sitelineapp.models.orgs.Orgs

@Serializable
data class User (
    var userId: Int,
    var username: String,
    var icon: String,
    var orgs: Orgs? = null,
    var selectedOrg: OrgMembership? = null,
    var groups: List<Group>? = null,
    var formDrafts: MutableList<FormDraft> = mutableListOf(),
    var hashedPass: String? = null
)

package net.torlania.sitelineapp.models.orgs

import kotlinx.serialization.Serializable

/**
 * A user's membership in an organization
 *
 * @property orgId the numeric id of the org that the user is a member of
 *
 * @property orgName the human readable name of the organization
 *
 * @property status the user's membership status in this organization
 */

@Serializable
data class OrgMembership(
    val orgId: Long,
    val orgName: String,
    val status: String
)

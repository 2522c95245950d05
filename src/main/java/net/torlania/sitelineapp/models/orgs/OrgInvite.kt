package net.torlania.sitelineapp.models.orgs

import kotlinx.serialization.Serializable

/**
 * An invite from an organization for the user to join it
 *
 * @property orgId the numeric id of the org that sent the invite
 *
 * @property orgName the human readable name of the organization
 */

@Serializable
data class OrgInvite(
    val orgId: Long,
    val orgName: String
)

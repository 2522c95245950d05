package net.torlania.sitelineapp.models.orgs

import kotlinx.serialization.Serializable

/**
 * This class contains the organization data of the user's account.
 *
 * @property invites a list of organizations that have invited your account to join.
 *
 * @property memberships the organizations that your account is a member of.
 */

@Serializable
data class Orgs(
    val invites: List<OrgInvite>,
    var memberships: List<OrgMembership>
)

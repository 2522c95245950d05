/*
 * Serializable data record holding a date string, three integer ids and a GPS value.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class TransactionDetails(
    val submittedDate: String,
    val submittedUserId: Int,
    val formId: Int,
    val groupId: Int,
    val gps: GPS
)

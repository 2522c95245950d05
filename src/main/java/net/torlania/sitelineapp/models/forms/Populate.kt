/*
 * Serializable record pairing a conditionId and conditionValue with a rowMap string.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class Populate (
    val conditionId: Int,
    val conditionValue: String,
    val rowMap: String
)

/*
 * Serializable value holding an entity name, an integer conditionId, a conditionValue string and a
 * rowMapval string.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class EntityPopulate(
    val entity: String,
    val conditionId: Int,
    val conditionValue: String,
    val rowMapval: String)

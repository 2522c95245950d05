/*
 * Serializable rule linking an entity and a numeric condition id and value to an error message.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class EntityValidation(
    val entity: String,
    val conditionId: Int,
    val conditionValue: String,
    val errorMessage: String,
)

/*
 * Holds an entity lookup's reply: a map of primitive JSON values, or an error message.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Both fields default to null, so JSON lacking either still decodes.
 */
@Serializable
data class EntityFindResponse (
    val result: Map<String, JsonPrimitive?>? = null,
    val error: String? = null
)

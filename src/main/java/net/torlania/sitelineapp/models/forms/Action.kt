/*
 * Serializable description of one form action: a required kind, plus optional parameters that each
 * default to null when absent.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class Action(
    val type: ActionType,
    val conditions: List<Condition>? = null,
    val list: List<String>? = null,
    val map: Map<String, String>? = null,
    val find: EntityFindRequest? = null,
    val errorMessage: String? = null
)

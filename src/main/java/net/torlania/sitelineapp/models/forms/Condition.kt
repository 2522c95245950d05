/*
 * Serializable record with a required value; operand and compareValue default to null, so input
 * may omit them.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class Condition(
    val value: String,
    val operand: Operand? = null,
    val compareValue: String? = null
)

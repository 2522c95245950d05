/*
 * Serializable named group of forms; label and groupId default to null when missing from decoded
 * input.
 */
package net.torlania.sitelineapp.models.groups

import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.forms.Form

@Serializable
data class Group (
    val name: String,
    val label: String? = null,
    val groupId: Int? = null,
    val forms : List<Form>
)

/*
 * Serializable form model holding an id, name, label, fields and optional action lists.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

/**
 * Both action lists default to null, so decoded input may omit them.
 */
@Serializable
data class Form(
	val formId: Long,
	val name: String,
	val label: String,
	val fields: List<Field>,
	val preActions: List<Action>? = null,
	val postActions: List<Action>? = null,
) {

}

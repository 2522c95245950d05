/*
 * The decoded answer to a form submit: a result flag, an API error, or neither.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.ApiError

@Serializable
data class FormSubmitResponse(
    val result: Boolean? = null,
    val error: ApiError? = null
)

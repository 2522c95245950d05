/*
 * A serializable API error with a code, a message and optional nested ApiError lists keyed by
 * field.
 */
package net.torlania.sitelineapp.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val code:String, val message:String, val fieldErrors:Map<String,List<ApiError>>?)

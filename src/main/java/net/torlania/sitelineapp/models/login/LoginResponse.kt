/*
 * Serializable login reply with an optional LoginResult and optional ApiError, each defaulting to
 * null.
 */
package net.torlania.sitelineapp.models.login

import kotlinx.serialization.Serializable
import net.torlania.sitelineapp.models.ApiError

@Serializable
data class LoginResponse(
    val result: LoginResult? = null,
    val error: ApiError? = null
)

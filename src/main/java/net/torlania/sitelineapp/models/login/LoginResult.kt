/*
 * The decoded login answer: a session token and the user's id, name and icon.
 */
package net.torlania.sitelineapp.models.login

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(
    val token: String,
    val userId: Int,
    val username: String,
    val icon: String
)

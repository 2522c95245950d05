/*
 * Holds login credentials, app version and platform (default "android"); companion constants give
 * the key string for each field.
 */
package net.torlania.sitelineapp.models.login

data class LoginRequest(
    val username: String,
    val password: String,
    val version: String,
    val platform: String = "android"
) {
    companion object {
        val usernameKey = "login"
        val passwordKey = "password"
        val versionKey = "version"
        val platformKey = "platform"
    }
}

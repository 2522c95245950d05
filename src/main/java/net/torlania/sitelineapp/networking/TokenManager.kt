/*
 * Caches the auth token in memory and persists each change to shared preferences, reading the
 * saved value on first use.
 */
package net.torlania.sitelineapp.networking

import net.torlania.sitelineapp.utils.SharedPrefs

object TokenManager {
    private const val tokenKey = "SITELINE_TOKEN_KEY"
    private var localToken: String? = SharedPrefs.manager.getString(tokenKey, null)
    var token: String?
        get() = localToken
        set(value) {
            // Null removes the stored key. Memory updates even if edit() yields null.
            if (value == null) {
                localToken = null
                SharedPrefs.manager.edit()?.remove(tokenKey)?.apply()
            } else {
                localToken = value
                SharedPrefs.manager.edit()?.putString(tokenKey, value)?.apply()
            }
        }
}

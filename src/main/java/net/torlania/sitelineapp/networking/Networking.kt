/*
 * Builds endpoint URLs by joining the configured host and port with fixed paths, and holds the
 * shared request timeout.
 */
package net.torlania.sitelineapp.networking

import net.torlania.sitelineapp.user.GlobalManager

object Networking {

    const val timeout = 15000L

    /**
     * Recomputed on every access, so each url follows the current connection. No scheme is added,
     * so host is used exactly as stored.
     */
    private val origin: String
        get() {
            val globalData = GlobalManager.globalData
            val connection = globalData.connection
            return "${connection.host}:${connection.port}"
        }

    enum class Path(private val path: String) {
        LoginAndObtainToken("/api/mobility/auth/login"),
        ObtainOrgs("/api/organizations/me"),
        ObtainGroups("/api/mobility/me"),
        EntityQuery("/api/entity/query"),
        EntityFind("/api/entity/find"),
        AutoComplete("/api/entity/autocomplete"),
        SubmitForm("/api/mobility/submit"),
        SubmitFormWithFiles("/api/mobility/submit/files"),
        ForgotPassword("/#/forgot-password");

        val url: String get() { return origin + path }
    }
}

/*
 * A closed set of singleton menu entries, each with its display text and whether it toggles. Being
 * MoreMenuRow, they can share a list with MoreMenuSection values.
 */
package net.torlania.sitelineapp.models.ui

sealed class MoreMenuItem(val value: String, val toggleable: Boolean = false): MoreMenuRow {

    object AppInfo : MoreMenuItem("App Info (This doesn't exist yet)")

    object Organizations: MoreMenuItem("Organizations")

    object SignOut: MoreMenuItem("Sign Out")

    object OfflineMode: MoreMenuItem("Offline Mode", true)

    object AllowOfflineLogin: MoreMenuItem("Allow Offline Login", true)
}

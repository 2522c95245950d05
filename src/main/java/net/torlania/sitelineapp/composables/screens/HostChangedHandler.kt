/*
 * A text-change callback that stores each new host string in the connection of
 * GlobalManager.globalData.
 */
package net.torlania.sitelineapp.composables.screens

import net.torlania.sitelineapp.user.GlobalManager

internal object HostChangedHandler : (String) -> Unit {
    override fun invoke(host: String) {
        // The current object is changed in place by apply and then assigned back to globalData.
        GlobalManager.globalData = GlobalManager.globalData.apply {
            connection.host = host
        }
    }
}

/*
 * A text-change callback that stores each new port string, unparsed, in the connection of
 * GlobalManager.globalData.
 */
package net.torlania.sitelineapp.composables.screens

import net.torlania.sitelineapp.user.GlobalManager

internal object PortChangedHandler : (String) -> Unit {
    override fun invoke(port: String) {
        // The current object is changed in place by apply and then assigned back to globalData.
        GlobalManager.globalData = GlobalManager.globalData.apply {
            connection.port = port
        }
    }
}

/*
 * Serializable wrapper holding one Connection; GlobalManager persists it as JSON.
 */
package net.torlania.sitelineapp.user

import kotlinx.serialization.Serializable

@Serializable
data class GlobalData(var connection: Connection)

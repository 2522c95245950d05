/*
 * Serializable host-and-port pair; the port is stored as a string.
 */
package net.torlania.sitelineapp.user

import kotlinx.serialization.Serializable

@Serializable
data class Connection(var host: String, var port: String)

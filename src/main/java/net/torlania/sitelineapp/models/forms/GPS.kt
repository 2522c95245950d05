/*
 * Serializable position record whose latitude, longitude and accuracyval are all whole Ints, so
 * fractional degrees cannot be held.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class GPS(
    val latitude: Int,
    val longitude: Int,
    val accuracyval: Int
)

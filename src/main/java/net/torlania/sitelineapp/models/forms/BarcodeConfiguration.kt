/*
 * Holds an optional list of Action entries, serializable with kotlinx; a null list and an empty
 * list stay distinct.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeConfiguration(
    val scanActions: List<Action>?
)

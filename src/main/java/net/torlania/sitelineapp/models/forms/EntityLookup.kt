/*
 * Serializable value holding an entity name, a validate flag and a rowMap string.
 */
package net.torlania.sitelineapp.models.forms

import kotlinx.serialization.Serializable

@Serializable
data class EntityLookup(val entity: String,
                        val validate: Boolean,
                        val rowMap: String)

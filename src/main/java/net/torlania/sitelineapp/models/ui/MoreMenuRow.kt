/*
 * Sealed common type, so a `when` over a menu row must cover both MoreMenuItem and
 * MoreMenuSection.
 */
package net.torlania.sitelineapp.models.ui

sealed interface MoreMenuRow

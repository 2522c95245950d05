/*
 * Section values that can sit in the same row list as MoreMenuItem entries through MoreMenuRow.
 */
package net.torlania.sitelineapp.models.ui

enum class MoreMenuSection: MoreMenuRow {
    General,
    Account
}

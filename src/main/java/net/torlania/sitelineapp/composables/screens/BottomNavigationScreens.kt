/*
 * Defines the fixed set of bottom navigation destinations as singleton objects, each pairing a
 * route string with a string resource id and a vector icon.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Feed
import androidx.compose.ui.graphics.vector.ImageVector

import net.torlania.sitelineapp.R

/**
 * Because the class is sealed, these four objects are its only subclasses, so a when over
 * BottomNavigationScreens can be exhaustive without an else branch.
 */
sealed class BottomNavigationScreens(

    val route: String,
    @StringRes val resourceId: Int,
    val icon: ImageVector
) {
    /**
     * Each route string equals its object's name; renaming one without the other makes them
     * differ.
     */
    object Forms : BottomNavigationScreens(
        route = "Forms",
        resourceId = R.string.forms,
        icon = Icons.Outlined.Feed
    )

    object Drafts : BottomNavigationScreens(
        route = "Drafts",
        resourceId = R.string.drafts,
        icon = Icons.Outlined.Edit
    )

    object Groups : BottomNavigationScreens(
        route = "Groups",
        resourceId = R.string.groups,
        icon = Icons.Filled.Person
    )

    object More : BottomNavigationScreens(
        route = "More",
        resourceId = R.string.more,
        icon = Icons.Filled.MoreHoriz
    )
}

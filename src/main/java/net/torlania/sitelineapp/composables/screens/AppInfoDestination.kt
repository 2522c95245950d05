/*
 * Navigation destination for app info: given a back stack entry, it renders AppInfoScreen.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object AppInfoDestination {
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        AppInfoScreen()
    }
}

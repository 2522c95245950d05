package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// Shared composable lambdas of the main screen.
internal object ComposableSingletonsMainScreen {
    /**
     * Navigation destination content; it receives the back stack entry for the route.
     */
    val appInfoDestination: @Composable (NavBackStackEntry) -> Unit =
        { it: NavBackStackEntry -> AppInfoDestination.invoke(it) }
}

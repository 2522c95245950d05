package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable

// Shared composable lambdas of the groups screen.
internal object ComposableSingletonsGroupsScreen {
    /**
     * A single stable instance of the groups top bar lambda.
     */
    val topBar: @Composable () -> Unit =
        { GroupsTopBar.invoke() }
}

package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable

// Shared composable lambdas of the orgs screen.
internal object ComposableSingletonsOrgsScreen {
    /**
     * A single stable instance of the orgs top bar lambda.
     */
    val topBar: @Composable () -> Unit =
        { OrgsTopBar.invoke() }
}

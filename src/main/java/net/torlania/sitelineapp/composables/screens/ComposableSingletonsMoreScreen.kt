package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable

// Shared composable lambdas of the more screen.
internal object ComposableSingletonsMoreScreen {
    /**
     * A single stable instance of the more top bar lambda.
     */
    val topBar: @Composable () -> Unit =
        { MoreTopBar.invoke() }
}

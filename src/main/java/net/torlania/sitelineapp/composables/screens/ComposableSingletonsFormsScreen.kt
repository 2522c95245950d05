package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable

// Shared composable lambdas of the forms screen.
internal object ComposableSingletonsFormsScreen {
    /**
     * A single stable instance of the forms top bar lambda.
     */
    val topBar: @Composable () -> Unit =
        { FormsTopBar.invoke() }
}

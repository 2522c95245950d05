package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

// Shared composable lambdas of the app info screen.
internal object ComposableSingletonsAppInfoScreen {
    /**
     * Kept as singletons so each lambda is one stable instance rather than recreated per
     * composition.
     */
    val lambda1: @Composable () -> Unit =
        { AppInfoScreenLambda1.invoke() }
    val lambda2: @Composable () -> Unit =
        { AppInfoScreenLambda2.invoke() }
    /**
     * Takes the scaffold padding and passes it straight to the body.
     */
    val lambda3: @Composable (PaddingValues) -> Unit =
        { it: PaddingValues -> AppInfoScreenLambda3.invoke(it) }
}

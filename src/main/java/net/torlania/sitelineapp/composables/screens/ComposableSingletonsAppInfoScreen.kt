/*
 * Holds the app info screen's top bar, content and body as stored composable lambdas, so callers
 * reuse one instance of each rather than creating new ones.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

// Shared composable lambdas of the app info screen.
internal object ComposableSingletonsAppInfoScreen {
    val topBar: @Composable () -> Unit =
        { AppInfoTopBar.invoke() }
    val content: @Composable () -> Unit =
        { AppInfoContent.invoke() }
    val body: @Composable (PaddingValues) -> Unit =
        { it: PaddingValues -> AppInfoBody.invoke(it) }
}

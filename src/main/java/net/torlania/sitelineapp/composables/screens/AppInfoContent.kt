package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable

/**
 * Holds no content, so the surface around it shows nothing but its background.
 */
internal object AppInfoContent {
    // Content of the app info surface; intentionally empty.
    @Composable
    operator fun invoke() {
    }
}

/*
 * Wraps composable content in MaterialTheme, taking its colors, typography and shapes from one
 * ThemeInterface.
 */
package net.torlania.sitelineapp.composables.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import net.torlania.sitelineapp.theme.Theme
import net.torlania.sitelineapp.theme.ThemeInterface

/**
 * When the caller passes no theme, the default is read from Theme.active on each call.
 */
@Composable
fun MobTheme(theme: ThemeInterface = Theme.active, content: @Composable() () -> Unit) {
    MaterialTheme(
        colors = if (isSystemInDarkTheme()) theme.darkColors else theme.darkColors,
        typography = theme.typography,
        shapes = theme.shapes,
        content = content
    )
}

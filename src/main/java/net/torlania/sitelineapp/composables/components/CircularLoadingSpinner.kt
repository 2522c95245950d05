/*
 * Draws an indeterminate progress circle in the theme's tint while isLoading is true, and nothing
 * otherwise.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import net.torlania.sitelineapp.theme.Theme

@Composable
fun CircularLoadingSpinner(isLoading: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(color = Theme.active.tintColor)
    }
}

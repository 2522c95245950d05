package net.torlania.sitelineapp.composables.theme

import android.view.View
import android.view.Window
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

@Composable
fun SystemUI(window: Window) {
    // Runs on every recomposition, so both bars follow the current theme surface colour.
    window.statusBarColor = MaterialTheme.colors.surface.toArgb()
    window.navigationBarColor = MaterialTheme.colors.surface.toArgb()
    // Light status-bar icons are used only when the surface luminance is above 0.5, so dark icons
    // stay readable on a pale bar. On a dark bar the flags are cleared again.
    if (MaterialTheme.colors.surface.luminance() > 0.5f)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    if (MaterialTheme.colors.surface.luminance() > 0.5f)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    else window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
}

/*
 * Row-scoped composable content that shows the localized forgot-password string in the current
 * theme's secondary color.
 */
package net.torlania.sitelineapp.composables.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import net.torlania.sitelineapp.R

internal class ForgotPasswordLabel(private val context: Context) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = context.getString(R.string.forgot_password),
            color = MaterialTheme.colors.secondary
        )
    }
}

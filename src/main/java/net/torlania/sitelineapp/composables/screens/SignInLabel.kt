/*
 * Row-scoped composable content that shows the localized sign-in string with default text styling.
 * It needs a RowScope receiver to be invoked.
 */
package net.torlania.sitelineapp.composables.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import net.torlania.sitelineapp.R

internal class SignInLabel(private val context: Context) {
    @Composable
    operator fun RowScope.invoke() {
        Text(context.getString(R.string.sign_in))
    }
}

/*
 * Shows the shared MobTopBar, titled with the forms string from the app's resources.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.composables.components.MobTopBar

internal object FormsTopBar {
    @Composable
    operator fun invoke() {
          // The context from the composition supplies the resources that turn the string id into
          // the title text.
          val context = LocalContext.current
          MobTopBar(
              title = context.getString(R.string.forms),
              )
    }
}

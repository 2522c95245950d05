/*
 * Fills all available space with a Material Surface whose content is the app info content lambda
 * shared through ComposableSingletonsAppInfoScreen.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object AppInfoBody {
    @Composable
    operator fun invoke(
        paddingValues: PaddingValues,
    ) {
          // The content lambda comes from the singleton object, so the same lambda instance is
          // passed on each recomposition.
          Surface(
              modifier = Modifier
                  .fillMaxSize(),
              content = ComposableSingletonsAppInfoScreen.content,
          )
    }
}

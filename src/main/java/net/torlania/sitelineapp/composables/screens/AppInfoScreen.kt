/*
 * Shows an app-info screen as a Scaffold whose top bar comes from
 * ComposableSingletonsAppInfoScreen.topBar and whose body is an empty full-size Column.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AppInfoScreen() {
    // The Column is padded with contentPadding so that any body content added later is not drawn
    // under the top bar.
    Scaffold(
        topBar = ComposableSingletonsAppInfoScreen.topBar,
        content = { contentPadding ->
            // Content for the body of the screen
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            ) {
            }
        },
    )
}

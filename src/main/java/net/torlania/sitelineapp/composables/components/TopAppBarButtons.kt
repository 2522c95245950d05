/*
 * Lays out two icon buttons side by side for a top bar, left then right, and each button calls its
 * own click handler.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Two icon buttons for a top bar's end; each icon's name is its description.
 */
@Composable
fun TopAppBarButtons(
    trailingIconLeft: ImageVector,
    trailingIcon: ImageVector,
    onTrailingIconLeftClick: () -> Unit,
    onTrailingIconClick: () -> Unit
) {
    Row {
        IconButton(onClick = onTrailingIconLeftClick) {
            // The icon's name becomes its content description, which is how DraftsTest finds
            // "Outlined.CloudUpload" and "Outlined.Delete".
            Icon(trailingIconLeft, contentDescription = trailingIconLeft.name)
        }
        IconButton(onClick = onTrailingIconClick) {
            Icon(trailingIcon, contentDescription = trailingIcon.name)
        }
    }
}

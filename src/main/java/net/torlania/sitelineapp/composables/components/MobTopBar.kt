package net.torlania.sitelineapp.composables.components

import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import net.torlania.sitelineapp.theme.Theme

/**
 * The screens' top bar: a one-line title and, when given, the caller's buttons at its end.
 */
@Composable
fun MobTopBar(
    title: String,
    trailingComposableContentSlot: @Composable (() -> Unit)? = null
) {
    // A long title stays on one line and ends in an ellipsis. With no slot, the actions area is
    // empty.
    TopAppBar(
        title = {
            Text(text = title, style = Theme.active.largeTextStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        actions = { trailingComposableContentSlot?.invoke() }
    )
}

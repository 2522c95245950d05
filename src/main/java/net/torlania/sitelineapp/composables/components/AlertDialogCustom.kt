package net.torlania.sitelineapp.composables.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import net.torlania.sitelineapp.R

/**
 * A dialog with the caller's own title and body, shown while [shouldShow] is true and closed by OK.
 */
@Composable
fun AlertDialogCustom(
    titleContent: @Composable () -> Unit,
    bodyContent: @Composable () -> Unit,
    shouldShow: MutableState<Boolean>
) {
    // While the flag is false the dialog is not composed. Tapping outside or OK clears the flag,
    // which hides it.
    if (!shouldShow.value) return
    AlertDialog(
        onDismissRequest = { shouldShow.value = false },
        title = titleContent,
        text = bodyContent,
        confirmButton = {
            TextButton(onClick = { shouldShow.value = false }) { Text(stringResource(R.string.ok)) }
        }
    )
}

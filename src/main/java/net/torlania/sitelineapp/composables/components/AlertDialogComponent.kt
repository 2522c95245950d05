package net.torlania.sitelineapp.composables.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Shown while [shouldShow] is true. Confirming runs [onConfirmClick] and closes; the negative
 * button only closes, and is left out when its text is null or empty.
 */
@Composable
fun AlertDialogComponent(
    body: String,
    title: String,
    positiveButtonText: String,
    negativeButtonText: String?,
    shouldShow: MutableState<Boolean>,
    onConfirmClick: (() -> Unit)? = null
) {
    // Hidden means not composed at all. Every button and an outside tap clear the flag, so the
    // next recomposition removes the dialog.
    if (!shouldShow.value) return
    // Confirm clears the flag before running the callback, so the callback can show the dialog
    // again with new text.
    AlertDialog(
        onDismissRequest = { shouldShow.value = false },
        title = if (title.isEmpty()) null else { { Text(title) } },
        text = if (body.isEmpty()) null else { { Text(body) } },
        confirmButton = {
            TextButton(onClick = {
                shouldShow.value = false
                onConfirmClick?.invoke()
            }) { Text(positiveButtonText) }
        },
        dismissButton = if (negativeButtonText.isNullOrEmpty()) null else {
            { TextButton(onClick = { shouldShow.value = false }) { Text(negativeButtonText) } }
        }
    )
}

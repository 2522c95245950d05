package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.MutableState

/**
 * Holds the dialog's state itself, and a click sets it to true.
 */
internal class ShowConnectionDialogAction(
    private val showConnectionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConnectionDialog.value = true
    }
}

package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * Holds the Ref rather than the state itself, so whatever state the Ref points to at click time is
 * the one set to true.
 */
internal class ShowConnectionDialogAction(
    private val showConnectionDialog: Ref.ObjectRef<MutableState<Boolean>>,
) : () -> Unit {
    override fun invoke() {
        showConnectionDialog.element.value = true
    }
}

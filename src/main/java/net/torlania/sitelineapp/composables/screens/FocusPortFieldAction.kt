/*
 * A keyboard-action callback that sets portFieldAutoFocus to true. LoginFieldsContent uses it as
 * the host field's Next action and passes that state to the port field's autoFocus.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class FocusPortFieldAction(
    private val portFieldAutoFocus: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        portFieldAutoFocus.value = true
    }
}

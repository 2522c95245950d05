/*
 * A keyboard-action callback that sets the shared passwordFieldAutoFocus state to true each time
 * it fires, and never sets it back to false.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class FocusPasswordFieldAction(
    private val passwordFieldAutoFocus: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        passwordFieldAutoFocus.value = true
    }
}

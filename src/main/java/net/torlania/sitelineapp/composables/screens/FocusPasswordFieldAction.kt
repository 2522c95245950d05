package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * Only raises the flag; the password field must read it as autoFocus to take focus.
 */
internal class FocusPasswordFieldAction(
    private val passwordFieldAutoFocus: Ref.ObjectRef<MutableState<Boolean>>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        passwordFieldAutoFocus.element.value = true
    }
}

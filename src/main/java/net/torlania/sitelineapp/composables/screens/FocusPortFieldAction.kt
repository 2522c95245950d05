package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * Only raises the flag; the port field reads it as autoFocus on its next composition.
 */
internal class FocusPortFieldAction(
    private val portFieldAutoFocus: Ref.ObjectRef<MutableState<Boolean>>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        portFieldAutoFocus.element.value = true
    }
}

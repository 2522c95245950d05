/*
 * The keyboard action for the port field's Done key; invoking it has no effect.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope

internal object PortDoneAction : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
    }
}

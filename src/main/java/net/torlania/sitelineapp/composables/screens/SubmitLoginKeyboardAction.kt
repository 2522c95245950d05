/*
 * The keyboard-action version of SubmitLoginClickAction. It builds the same LoginRequest from the
 * current email and password states and passes it to onLoginRequest.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import net.torlania.sitelineapp.models.login.LoginRequest
import timber.log.Timber

internal class SubmitLoginKeyboardAction(
    private val emailTextState: MutableState<String>,
    private val passwordTextState: MutableState<String>,
    private val onLoginRequest: (LoginRequest) -> Unit,
) : (KeyboardActionScope) -> Unit {
    /**
     * The scope is unused, so defaultKeyboardAction is never called and the keyboard's default
     * behavior for this key does not run.
     */
    override fun invoke(scope: KeyboardActionScope) {
        Timber.d("ROBINS sign in hit with email: ${emailTextState.value}")
        onLoginRequest.invoke(
            LoginRequest(
                emailTextState.value,
                passwordTextState.value,
                "1.0.6",
            )
        )
    }
}

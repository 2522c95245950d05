/*
 * A click callback that reads the email and password states at click time, not at construction, so
 * the latest input is used. It logs the email and passes a new LoginRequest to onLoginRequest.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.runtime.MutableState
import net.torlania.sitelineapp.models.login.LoginRequest
import timber.log.Timber

internal class SubmitLoginClickAction(
    private val emailTextState: MutableState<String>,
    private val passwordTextState: MutableState<String>,
    private val onLoginRequest: (LoginRequest) -> Unit,
) : () -> Unit {
    override fun invoke() {
        Timber.d("ROBINS sign in hit with email: ${emailTextState.value}")
        onLoginRequest.invoke(
            LoginRequest(
                emailTextState.value,
                passwordTextState.value,
                "1.0.6"
            )
        )
    }
}

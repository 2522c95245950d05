/*
 * Builds the sign-in screen: a logo, username or email and password fields, a sign-in button, a
 * forgot-password link that opens the browser, two dialogs, and a loading spinner layered over the
 * form. Input text and screen flags live in rememberSaveable holders, so they survive
 * recomposition and configuration changes. A login is sent only through onLoginRequest, from
 * either the password field's Go key or the button. The caller owns the request and feeds back
 * showSpinner and the AlertManager contents shown in the standard alert. A long press on the logo
 * is the only thing here that sets the flag opening the host and port dialog.
 */
package net.torlania.sitelineapp.composables.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.composables.components.AlertDialogComponent
import net.torlania.sitelineapp.composables.components.AlertDialogCustom
import net.torlania.sitelineapp.composables.components.CircularLoadingSpinner
import net.torlania.sitelineapp.composables.components.MobTextField
import net.torlania.sitelineapp.models.login.LoginRequest
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.networking.Networking
import net.torlania.sitelineapp.theme.Theme

/**
 * The opt-in marker is needed because combinedClickable below is an experimental foundation API,
 * and it passes the same opt-in requirement on to every caller of this screen.
 */
@ExperimentalFoundationApi
@Composable
fun LoginScreen(
    alertManager: AlertManager,
    showSpinner: Boolean,
    onLoginRequest: (request: LoginRequest) -> Unit,
) {
    // This flag is only handed to the connection dialog's fields; this function never reads or
    // changes it itself.
    val portFieldAutoFocus = rememberSaveable {
        mutableStateOf(false)
    }
    // The email field's keyboard action sets this flag to true and the password field reads it as
    // autoFocus; nothing in this function sets it back to false.
    val passwordFieldAutoFocus = rememberSaveable {
        mutableStateOf(false)
    }
    // The logo's long press sets this flag, and the holder itself, not its value, is passed to the
    // custom dialog as shouldShow.
    val showConnectionDialog = rememberSaveable {
        mutableStateOf(false)
    }
    val context = LocalContext.current
    // remember builds the Intent once for this composition instead of reparsing the URL on every
    // recomposition; ACTION_VIEW lets the system choose an app to show the forgot-password URL.
    val defaultBrowserIntent = remember {
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(Networking.Path.ForgotPassword.url)
        )
    }
    val itemSpacing = Theme.active.itemSpacing
    // This divides Dp by an Int, so an itemSpacing of 16.dp gives 8.dp, used for the tighter gaps
    // below.
    val halfSpacing = Theme.active.itemSpacing / 2

    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        // Both columns fill this Box, and the spinner column is its second child, so the spinner
        // is drawn on top of the form.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(50.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // combinedClickable requires an onClick, so an empty one is given and a plain tap
                // on the logo does nothing.
                Image(
                    painter = painterResource(id = R.drawable.mobile_logo_dark),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .padding(itemSpacing)
                        .combinedClickable(
                            onLongClick = {
                                // Long press on the logo opens the connection settings dialog
                                showConnectionDialog.value = true
                            },
                            onClick = {}
                        )
                )
                // Two spacers stack in the column, leaving twice itemSpacing between the logo and
                // the fields.
                Spacer(modifier = Modifier.size(itemSpacing))
                Spacer(modifier = Modifier.size(itemSpacing))

                // rememberSaveable keeps the typed text across configuration changes, and both
                // submit actions read these same two holders.
                val emailTextState = rememberSaveable {
                    mutableStateOf("")
                }
                val passwordTextState = rememberSaveable {
                    mutableStateOf("")
                }

                // Whatever IME action fires here, it only raises the password autofocus flag, so
                // this field never submits a login.
                MobTextField(
                    hint = context.getString(R.string.username_or_email),
                    text = emailTextState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onAny = {
                            passwordFieldAutoFocus.value = true
                        }
                    )
                )

                // The Go key runs SubmitLoginKeyboardAction, built from the same holders and
                // callback as the button's click action, so both paths submit the same email and
                // password.
                MobTextField(
                    hint = context.getString(R.string.password),
                    text = passwordTextState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    autoFocus = passwordFieldAutoFocus.value,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Go
                    ),
                    keyboardActions = KeyboardActions(
                        onAny = SubmitLoginKeyboardAction(emailTextState, passwordTextState, onLoginRequest)
                    ),
                    visualTransformation = PasswordVisualTransformation()
                )
                Spacer(modifier = Modifier.size(halfSpacing))

                val buttonBorderStroke = Theme.active.buttonBorderStroke
                val buttonShape = Theme.active.buttonShape
                OutlinedButton(
                    onClick = SubmitLoginClickAction(emailTextState, passwordTextState, onLoginRequest),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    shape = buttonShape,
                    border = buttonBorderStroke,
                ) {
                    // SignInLabel's result becomes the receiver and its invoke() renders the
                    // button's content.
                    with(SignInLabel(context)) { invoke() }
                }
                Spacer(modifier = Modifier.size(itemSpacing))

                // A tap starts the remembered browser intent through the current Android context.
                TextButton(
                    onClick = {
                        context.startActivity(defaultBrowserIntent)
                    })
                {
                    with(ForgotPasswordLabel(context)) { invoke() }
                }

                // region Alert Dialog
                AlertDialogComponent(
                    body = alertManager.body.value,
                    title = alertManager.title.value,
                    positiveButtonText = alertManager.positiveButtonText.value,
                    negativeButtonText = alertManager.negativeButtonText.value,
                    shouldShow = alertManager.showAlert
                )
                // endregion

                val hostTextState = rememberSaveable {
                    mutableStateOf("")
                }
                // Like portFieldAutoFocus, the host and port holders are only passed into
                // LoginFieldsContent below, while both submit actions take just the email and
                // password holders.
                val portTextState = rememberSaveable {
                    mutableStateOf("")
                }
                // region Custom Alert Dialog
                AlertDialogCustom(
                    titleContent = {
                        Spacer(modifier = Modifier.size(halfSpacing))
                    },
                    bodyContent = {
                        LoginFieldsContent(
                            context,
                            hostTextState,
                            portFieldAutoFocus,
                            portTextState
                        )()
                    },
                    shouldShow = showConnectionDialog
                )
                // endregion
            }

            // This column overlays the whole form and centers the spinner, whose visibility
            // follows showSpinner as given by the caller.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularLoadingSpinner(isLoading = showSpinner)
            }
        }
    }
}

/*
 * Lays out two full-width, 60 dp text fields at the top of a column: a host field with a URI
 * keyboard and a port field with a number keyboard. Both fields display caller-owned
 * MutableStates. Each edit goes to HostChangedHandler or PortChangedHandler, which write it into
 * GlobalManager's connection data. The host field's Next key runs FocusPortFieldAction, and the
 * port field's Done key runs PortDoneAction.
 */
package net.torlania.sitelineapp.composables.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.composables.components.MobTextField

/**
 * The caller owns these states and shares them with the action objects built here, so the caller
 * also sees any writes those actions make.
 */
internal class LoginFieldsContent(
    private val context: Context,
    private val hostTextState: MutableState<String>,
    private val portFieldAutoFocus: MutableState<Boolean>,
    private val portTextState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // portFieldAutoFocus.value is read during composition. When Next sets it to true, this
        // content recomposes and the port field receives autoFocus true. Nothing here resets it to
        // false.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //host
            MobTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                hint = context.getString(R.string.host),
                text = hostTextState,
                onTextChange = HostChangedHandler,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(
                    onNext = FocusPortFieldAction(portFieldAutoFocus),
                ),
            )
            //port
            MobTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                hint = context.getString(R.string.port),
                text = portTextState,
                onTextChange = PortChangedHandler,
                autoFocus = portFieldAutoFocus.value,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = PortDoneAction,
                ),
            )
        }
    }
}

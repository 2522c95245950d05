/*
 * A one-line outlined text field styled from the theme. Its text lives in a MutableState the
 * caller owns, so the caller can read or reset it. Each edit writes that state first and then
 * calls onTextChange. Focus is requested through a FocusRequester attached by modifier.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.VisualTransformation
import net.torlania.sitelineapp.theme.Theme

/**
 * A single-line field that keeps its text in [text] and reports each change to [onTextChange];
 * it takes focus when [autoFocus] turns true.
 */
@Composable
fun MobTextField(
    hint: String,
    text: MutableState<String>,
    modifier: Modifier = Modifier,
    onTextChange: (String) -> Unit = {},
    autoFocus: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Remembered so that the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    OutlinedTextField(
        value = text.value,
        onValueChange = {
            text.value = it
            onTextChange(it)
        },
        modifier = modifier.focusRequester(focusRequester),
        label = { Text(hint) },
        singleLine = true,
        textStyle = Theme.active.textFieldTextStyle,
        shape = Theme.active.textFieldShape,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
    )
    // Keyed on autoFocus, so it runs after the first composition, once the requester is attached,
    // and again each time the flag changes; a change to false does nothing.
    LaunchedEffect(autoFocus) {
        if (autoFocus) focusRequester.requestFocus()
    }
}

/*
 * Self-contained text field that holds its own text, starting at a placeholder string, and grabs
 * focus once when it first enters composition.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import net.torlania.sitelineapp.theme.Theme

@Composable
fun AutoFocusingText() {
    val text = remember { mutableStateOf("Enter Text") }
    val focusRequester = remember { FocusRequester() }

    TextField(
        value = text.value,
        onValueChange = { newText -> text.value = newText },
        modifier = Modifier.focusRequester(focusRequester),
        textStyle = Theme.active.textFieldTextStyle,
    )

    // The Unit key runs this once per entry into composition, after the focusRequester modifier is
    // attached; nothing needs undoing on dispose.
    DisposableEffect(Unit) {
        focusRequester.requestFocus()
        onDispose { }
    }
}

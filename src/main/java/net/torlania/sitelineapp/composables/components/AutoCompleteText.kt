/*
 * Outlined text field with a suggestion dropdown beneath it, where the caller owns both the text
 * and the list. Edits go out through onValueChange, a tapped suggestion goes to onOptionSelected,
 * and the menu is open exactly while the list is non-empty.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.PopupProperties

@Composable
fun AutoCompleteText(
    value: String,
    onValueChange: (String) -> Unit,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    suggestions: List<String> = listOf(),
) {
    Column(
        modifier = modifier,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = { newText ->
                if (newText !== value) {
                    onValueChange(newText)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = label,
        )

        DropdownMenu(
            modifier = Modifier.fillMaxWidth(),
            expanded = suggestions.isNotEmpty(),
            onDismissRequest = {},
            properties =
                PopupProperties(
                    focusable = false,
                ),
        ) {
            suggestions.forEach { suggestion ->
                DropdownMenuItem(onClick = { onOptionSelected(suggestion) }) {
                    Text(suggestion)
                }
            }
        }
    }
}

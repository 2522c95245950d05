/*
 * Renders a form as a scrolling list driven by FormLinearViewModel. Each composition hands the
 * model this composition's coroutine scope, shares its list state and reads its rows, and taps and
 * entries go back into the model's handlers. Each row's own flags decide whether it is drawn as an
 * entry or as a coloured summary. FormRowEntry then picks the entry widget by field type.
 */
package net.torlania.sitelineapp.composables.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import net.torlania.sitelineapp.models.forms.FieldType
import net.torlania.sitelineapp.models.ui.FormRow
import net.torlania.sitelineapp.models.viewmodels.FormLinearViewModel
import net.torlania.sitelineapp.theme.Theme
import net.torlania.sitelineapp.theme.completedGreen
import net.torlania.sitelineapp.theme.disabledGray
import net.torlania.sitelineapp.theme.erroredRed
import net.torlania.sitelineapp.theme.pendingAmber

/**
 * The form's rows, one under another: the row being entered takes the entry, the others show their
 * label and value and open for editing when tapped. Hidden rows are left out.
 */
@Composable
fun FormLinear(formLinearViewModel: FormLinearViewModel) {
    // The model's callbacks run on this scope, so it must be a live one.
    formLinearViewModel._coroutineScope = rememberCoroutineScope()
    // index below is the position in this full list, hidden rows included, so the indices passed
    // back to the model line up with its own list.
    val formRows = formLinearViewModel._formRows.value
    val itemSpacing = Theme.active.itemSpacing

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(itemSpacing),
            state = formLinearViewModel._listState
        ) {
            itemsIndexed(formRows) { index, formRow ->
                if (formRow.hidden) {
                    // A hidden row draws nothing but keeps its index, so later rows still report
                    // their true positions.
                    return@itemsIndexed
                }
                // The entry is the row reopened for editing, or the new last row until it is
                // completed or refused.
                val newRow = index == formRows.lastIndex && !formRow.completed && !formRow.inputError
                // For example, with three rows where row 2 is neither completed nor errored, row 2
                // gets the entry, and once completed it turns into a summary; a row in editMode
                // gets the entry wherever it sits.
                if (formRow.editMode || newRow) {
                    FormRowEntry(formLinearViewModel, index, formRow)
                } else {
                    // Colours go by precedence: an errored row is red even if it is also completed
                    // or disabled, and a disabled row is gray even if it is completed.
                    MobLazyColumnItemCompleted(
                        title = formRow.label,
                        body = formRow.value,
                        backgroundColor = when {
                            formRow.inputError -> erroredRed
                            formRow.disabled -> disabledGray
                            formRow.completed -> completedGreen
                            else -> pendingAmber
                        },
                        onClick = { formLinearViewModel.handleRowSelected(index, formRows.lastIndex) }
                    )
                }
            }
        }
        // Drawn after the list inside the centred Box, so the spinner sits over the rows.
        CircularLoadingSpinner(isLoading = formLinearViewModel.showSpinner.value)
    }
}

@Composable
private fun FormRowEntry(formLinearViewModel: FormLinearViewModel, index: Int, formRow: FormRow) {
    // The when has only two branches, so a row of any other type draws no entry here.
    when (formRow.type) {
        // The button only raises the model's picker flag and does not complete the row.
        FieldType.ATTACHMENTS -> OutlinedButton(
            onClick = { formLinearViewModel.showAttachmentsPicker.value = true },
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(Icons.Filled.AttachFile, contentDescription = null)
            Text(formRow.label)
        }
        FieldType.TEXTENTRY -> Row(verticalAlignment = Alignment.CenterVertically) {
            // Keyed on the row, so the draft text starts from the row's value and resets whenever
            // the model supplies a different row object.
            var text by remember(formRow) { mutableStateOf(formRow.value) }
            AutoCompleteText(
                value = text,
                onValueChange = {
                    text = it
                    formLinearViewModel.handleAutoCompleteSearch(index, it)
                },
                onOptionSelected = { formLinearViewModel.handleFormRowCompleted(index, it) },
                modifier = Modifier.weight(1f),
                label = { Text(formRow.label) },
                suggestions = formLinearViewModel.autoCompleteSuggestions.value
            )
            IconButton(onClick = { formLinearViewModel.showScannerCamera.value = true }) {
                Icon(Icons.Filled.QrCodeScanner, contentDescription = "Scan")
            }
            // Done sends the local text, which can differ from the row's stored value until the
            // row is completed.
            IconButton(onClick = { formLinearViewModel.handleFormRowCompleted(index, text) }) {
                Icon(Icons.Filled.Check, contentDescription = "Done")
            }
        }
    }
}

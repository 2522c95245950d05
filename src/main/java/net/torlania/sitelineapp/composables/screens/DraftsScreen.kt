/*
 * Lists the drafts held in DraftsViewModel as shared list items, with a spinner over the list and
 * the model's dialog below it. The top bar's delete and upload buttons only call the model. The
 * model asks for confirmation through its alertManager, whose states this screen passes straight
 * to AlertDialogComponent. A bulk action therefore runs from the model to the dialog and then to
 * the confirm closure.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.composables.components.AlertDialogComponent
import net.torlania.sitelineapp.composables.components.CircularLoadingSpinner
import net.torlania.sitelineapp.composables.components.MobLazyColumnItemCompleted
import net.torlania.sitelineapp.composables.components.MobTopBar
import net.torlania.sitelineapp.composables.components.TopAppBarButtons
import net.torlania.sitelineapp.models.forms.FormDraft
import net.torlania.sitelineapp.models.viewmodels.DraftsViewModel
import net.torlania.sitelineapp.theme.completedGreen
import net.torlania.sitelineapp.theme.erroredRed
import net.torlania.sitelineapp.theme.pendingAmber

/**
 * The user's drafts: green when complete, red with an error, amber otherwise. Taps are ignored while
 * the drafts are being submitted.
 */
@Composable
fun DraftsScreen(onItemSelected: (FormDraft) -> Unit) {
    // viewModel() returns the model kept by the current ViewModelStoreOwner, so the list and the
    // lock survive recomposition.
    val draftsViewModel: DraftsViewModel = viewModel()
    Scaffold(topBar = {
        MobTopBar(
            title = stringResource(R.string.drafts),
            trailingComposableContentSlot = {
                TopAppBarButtons(
                    trailingIconLeft = Icons.Outlined.Delete,
                    trailingIcon = Icons.Outlined.CloudUpload,
                    onTrailingIconLeftClick = { draftsViewModel.deleteAllDraftsTapped() },
                    onTrailingIconClick = { draftsViewModel.submitAllCompletedDraftsTapped() }
                )
            }
        )
    }) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Box(contentAlignment = Alignment.Center) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Each draft's body is its error message when it has one, and otherwise the
                    // time it was saved.
                    items(draftsViewModel.formDrafts.value) { formDraft ->
                        MobLazyColumnItemCompleted(
                            title = formDraft.form.label,
                            body = formDraft.errorMessage ?: formDraft.savedAt,
                            backgroundColor = when {
                                // The error check comes first, so a draft that holds a submit
                                // request but was refused still shows red.
                                formDraft.errorMessage != null -> erroredRed
                                // A draft counts as complete when it holds a submit request; one
                                // saved with a null request stays amber.
                                formDraft.formSubmitRequest != null -> completedGreen
                                else -> pendingAmber
                            },
                            onClick = {
                                if (!draftsViewModel.screenLocked.value) onItemSelected(formDraft)
                            }
                        )
                    }
                }
                CircularLoadingSpinner(isLoading = draftsViewModel.showSpinner.value)
            }
            // All five values are read from alertManager on each composition, so the model can set
            // the texts before it raises showAlert.
            AlertDialogComponent(
                body = draftsViewModel.alertManager.body.value,
                title = draftsViewModel.alertManager.title.value,
                positiveButtonText = draftsViewModel.alertManager.positiveButtonText.value,
                negativeButtonText = draftsViewModel.alertManager.negativeButtonText.value,
                shouldShow = draftsViewModel.alertManager.showAlert,
                onConfirmClick = draftsViewModel.alertManager.confirmButtonClosure
            )
        }
    }
}

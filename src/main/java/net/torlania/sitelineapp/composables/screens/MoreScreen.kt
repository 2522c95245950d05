/*
 * Builds the More tab from a fixed list, drawing a header for each section and a clickable item
 * for each menu entry. Toggleable items also get a Switch whose state comes from MoreViewModel.
 * The row tap and the switch share one handler. Toggles go to the model with the current Context
 * and the selection callback, and the model's alertManager drives the dialog at the bottom.
 */
package net.torlania.sitelineapp.composables.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import net.torlania.sitelineapp.composables.components.AlertDialogComponent
import net.torlania.sitelineapp.composables.components.MobLazyColumnHeader
import net.torlania.sitelineapp.composables.components.MobLazyColumnItem
import net.torlania.sitelineapp.models.ui.MoreMenuItem
import net.torlania.sitelineapp.models.ui.MoreMenuRow
import net.torlania.sitelineapp.models.ui.MoreMenuSection
import net.torlania.sitelineapp.models.viewmodels.MoreViewModel

/**
 * List order is display order: each section header is followed by the items under it.
 */
private val moreMenuRows: List<MoreMenuRow> = listOf(
    MoreMenuSection.General,
    MoreMenuItem.AppInfo,
    MoreMenuItem.Organizations,
    MoreMenuItem.OfflineMode,
    MoreMenuSection.Account,
    MoreMenuItem.AllowOfflineLogin,
    MoreMenuItem.SignOut
)

/**
 * The More tab: its items under their section headers. The two toggles go through MoreViewModel
 * and show its state; every item then reaches [onItemSelected].
 */
@Composable
fun MoreScreen(onItemSelected: (MoreMenuItem) -> Unit) {
    val moreViewModel: MoreViewModel = viewModel()
    // Captured here because LocalContext can only be read during composition, and the offline-mode
    // handler takes a Context.
    val context = LocalContext.current
    Scaffold(topBar = ComposableSingletonsMoreScreen.topBar) {
        Surface(modifier = Modifier.fillMaxSize()) {
            LazyColumn {
                items(moreMenuRows) { row ->
                    when (row) {
                        is MoreMenuSection -> MobLazyColumnHeader(title = row.name)
                        is MoreMenuItem -> {
                            // Only these two items reflect model state; every other item reports
                            // false, which matters only if it is toggleable.
                            val checked = when (row) {
                                MoreMenuItem.OfflineMode -> moreViewModel.isOfflineModeEnabled.value
                                MoreMenuItem.AllowOfflineLogin -> moreViewModel.isOfflineLoginAllowed.value
                                else -> false
                            }
                            // One lambda serves both the row tap and the Switch, so either gesture
                            // takes the same path.
                            val onClick = {
                                when (row) {
                                    MoreMenuItem.OfflineMode -> moreViewModel.handleOfflineModeToggled(context, row, onItemSelected)
                                    MoreMenuItem.AllowOfflineLogin -> moreViewModel.handleIsOfflineLoginAllowedToggled(row, onItemSelected)
                                    else -> onItemSelected(row)
                                }
                            }
                            // onCheckedChange ignores the new value and only calls onClick, so the
                            // Switch moves only when the model's state changes and recomposes it.
                            MobLazyColumnItem(
                                trailingComposable = if (row.toggleable) {
                                    { Switch(checked = checked, onCheckedChange = { onClick() }) }
                                } else null,
                                title = row.value,
                                onClick = onClick
                            )
                        }
                    }
                }
            }
            AlertDialogComponent(
                body = moreViewModel.alertManager.body.value,
                title = moreViewModel.alertManager.title.value,
                positiveButtonText = moreViewModel.alertManager.positiveButtonText.value,
                negativeButtonText = moreViewModel.alertManager.negativeButtonText.value,
                shouldShow = moreViewModel.alertManager.showAlert,
                onConfirmClick = moreViewModel.alertManager.confirmButtonClosure
            )
        }
    }
}

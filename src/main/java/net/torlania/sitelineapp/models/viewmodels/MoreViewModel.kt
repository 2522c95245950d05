/*
 * Backs the More menu's two offline switches with Compose state seeded from UserManager. Each
 * toggle handler updates the UserManager setting, inverts the matching state so the switch
 * redraws, then reports the tapped item through onItemSelected. Turning offline mode off after an
 * offline login is the exception and goes through a confirmation dialog instead.
 */
package net.torlania.sitelineapp.models.viewmodels

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import net.torlania.sitelineapp.R
import net.torlania.sitelineapp.models.ui.AlertManager
import net.torlania.sitelineapp.models.ui.MoreMenuItem
import net.torlania.sitelineapp.user.UserManager
import net.torlania.sitelineapp.utils.DialogBuilder

class MoreViewModel: ViewModel() {
    var alertManager = AlertManager()
    /**
     * Read once when the view model is created, so later changes made to UserManager elsewhere are
     * not picked up.
     */
    val isOfflineModeEnabled: MutableState<Boolean> = mutableStateOf(UserManager.isOfflineModeEnabled)
    val isOfflineLoginAllowed: MutableState<Boolean> = mutableStateOf(UserManager.isOfflineLoginAllowed())


    fun handleOfflineModeToggled(context: Context, item: MoreMenuItem, onItemSelected: (MoreMenuItem) -> Unit) {

        // In this case no setting or state changes here; the dialog's action reports SignOut
        // rather than the tapped item.
        if (UserManager.loggedInOffline && UserManager.isOfflineModeEnabled) {
            // Ask for confirmation before signing the user out.
            val message = context.getString(R.string.offline_re_login)
            val positiveAction = context.getString(R.string.yes)
            val negativeAction = context.getString(R.string.no)

            DialogBuilder.presentDialog(
                alertManager = alertManager,
                body = message,
                positiveButtonText = positiveAction,
                negativeButtonText = negativeAction
            ) {
                // Sign out user
                onItemSelected(MoreMenuItem.SignOut)
            }
        } else {
            UserManager.offlineModeToggled()
            isOfflineModeEnabled.value = !isOfflineModeEnabled.value
            onItemSelected(item)
        }
    }

    fun handleIsOfflineLoginAllowedToggled(item: MoreMenuItem, onItemSelected: (MoreMenuItem) -> Unit) {
        UserManager.allowOfflineLoginToggled()
        isOfflineLoginAllowed.value = !isOfflineLoginAllowed.value
        onItemSelected(item)
    }
}

/*
 * Deletes the draft, then navigates back if a back handler exists.
 */
package net.torlania.sitelineapp.models.viewmodels

private suspend fun FormLinearViewModel.presentDeleteDialogCompletion() {
    deleteDraft {
        onBackPressed?.invoke()
    }
}

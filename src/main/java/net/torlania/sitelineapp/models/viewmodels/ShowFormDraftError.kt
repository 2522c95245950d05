/*
 * Shows an error dialog when the current form draft carries an error message.
 */
package net.torlania.sitelineapp.models.viewmodels

import net.torlania.sitelineapp.utils.DialogBuilder

internal fun FormLinearViewModel.showFormDraftError() {
    // Nothing is shown if either the draft or its message is null.
    formDraft?.errorMessage?.let {
        DialogBuilder.presentErrorDialog(
            alertManager,
            it,
            "Form Submit Error"
        )
    }
}

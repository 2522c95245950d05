/*
 * Saves the draft along with a submit payload, but only when all fields are complete.
 */
package net.torlania.sitelineapp.models.viewmodels

internal suspend fun FormLinearViewModel.presentSaveDialogCompletion(function: (suspend () -> Unit)?) {
    // An incomplete form still saves the draft, with a null request.
    val request = if (formFieldsComplete()) buildFormSubmitPayload(formRows) else null
    saveDraft(request, function)
}

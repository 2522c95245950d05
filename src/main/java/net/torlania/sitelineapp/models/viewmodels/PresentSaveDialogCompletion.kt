package net.torlania.sitelineapp.models.viewmodels

private suspend fun FormLinearViewModel.presentSaveDialogCompletion() {
    // Incomplete forms still save a draft, just with a null payload.
    val request = if (formFieldsComplete()) buildFormSubmitPayload(formRows) else null
    saveDraft(request)
}

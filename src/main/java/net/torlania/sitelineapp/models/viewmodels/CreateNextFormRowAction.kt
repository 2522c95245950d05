/*
 * Callable object that, when invoked, asks the form view model to build and submit the form.
 */
package net.torlania.sitelineapp.models.viewmodels

import net.torlania.sitelineapp.MobApplication

private class CreateNextFormRowAction(
    private val model: FormLinearViewModel
) : () -> Unit {

    override fun invoke() {
        // Uses the application-wide context, so no Activity reference is held.
        model.handleBuildAndSubmitForm(MobApplication.context)
    }
    
}

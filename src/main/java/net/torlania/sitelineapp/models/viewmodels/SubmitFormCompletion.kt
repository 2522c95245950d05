/*
 * After a successful submit, either leaves the drafts tab or resets the form. It then hides the
 * spinner and shows a success toast.
 */
package net.torlania.sitelineapp.models.viewmodels

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.torlania.sitelineapp.MobApplication
import net.torlania.sitelineapp.R

internal fun FormLinearViewModel.submitFormCompletion() {
    // On the drafts tab the screen goes back; otherwise the form is cleared for a new entry.
    if (onDraftsTab) {
        onBackPressed?.invoke()
    } else {
        handleResetForm()
    }
    showSpinner.value = false
    // The toast is launched on the main dispatcher because showing it needs the main thread.
    GlobalScope.launch(Dispatchers.Main) {
        Toast.makeText(
            MobApplication.context,
            MobApplication.context.getString(R.string.form_submit_successful),
            Toast.LENGTH_SHORT
        ).show()
    }
}

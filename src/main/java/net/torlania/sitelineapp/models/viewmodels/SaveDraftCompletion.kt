/*
 * Confirms a saved draft with a short toast, then runs the optional follow-up.
 */
package net.torlania.sitelineapp.models.viewmodels

import android.widget.Toast
import net.torlania.sitelineapp.MobApplication
import net.torlania.sitelineapp.R

internal suspend fun saveDraftCompletion(completion: (suspend () -> Unit)?) {
    Toast.makeText(
        MobApplication.context,
        MobApplication.context.getString(R.string.draft_saved),
        Toast.LENGTH_SHORT
    ).show()
    // The callback runs after the toast has been shown, and is skipped if it is null.
    completion?.invoke()
}

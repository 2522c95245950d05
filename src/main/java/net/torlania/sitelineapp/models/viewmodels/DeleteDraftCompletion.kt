/*
 * Runs the optional suspend callback once a draft deletion completes.
 */
package net.torlania.sitelineapp.models.viewmodels

/**
 * A null callback makes this a no-op.
 */
private suspend fun deleteDraftCompletion(completion: (suspend () -> Unit)?) {
    completion?.invoke()
}

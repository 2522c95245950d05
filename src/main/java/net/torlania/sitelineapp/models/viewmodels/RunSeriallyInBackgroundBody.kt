/*
 * Runs the given suspend closure directly in the caller's coroutine.
 */
package net.torlania.sitelineapp.models.viewmodels

private suspend fun runSeriallyInBackgroundBody(closure: suspend () -> Unit) {
    closure.invoke()
}

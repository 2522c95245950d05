/*
 * A click callback that starts the supplied browser intent from the given context every time it is
 * invoked.
 */
package net.torlania.sitelineapp.composables.screens

import android.content.Context
import android.content.Intent

internal class OpenBrowserAction(
    private val context: Context,
    private val defaultBrowserIntent: Intent,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(defaultBrowserIntent)
    }
}

/*
 * A reusable no-argument callback that does nothing when invoked.
 */
package net.torlania.sitelineapp.composables.screens

internal object EmptyClickAction : () -> Unit {
    override fun invoke() {
    }
}

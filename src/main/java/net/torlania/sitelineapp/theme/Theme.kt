/*
 * Exposes DefaultTheme as the active theme through one fixed reference.
 */
package net.torlania.sitelineapp.theme

object Theme {
    val active = DefaultTheme
}

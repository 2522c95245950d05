/*
 * Each destination object carries the route string that navigation uses to reach it.
 */
package net.torlania.sitelineapp.composables.screens

sealed class NavigationScreens(val route: String) {
    object Forms : NavigationScreens("Forms")
    /**
     * The braces mark form_key as a path argument within this route.
     */
    object FormScreenLinear : NavigationScreens("FormScreenLinear/{form_key}")
    object AppInfo : NavigationScreens("AppInfo")
    object Organizations : NavigationScreens("Organizations")
}

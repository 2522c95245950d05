package net.torlania.sitelineapp.networking

/**
 * Fixed English text, not a string resource, so it does not follow the device locale.
 */
object ErrorStrings {
    /**
     * Shown when a request throws before any answer arrives, for example when the host can't be
     * reached.
     */
    const val globalError = "Something went wrong. Please check your connection and try again."
}

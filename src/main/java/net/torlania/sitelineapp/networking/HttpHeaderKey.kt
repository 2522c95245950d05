/*
 * Names of HTTP request headers, kept as compile-time constants for reuse.
 */
package net.torlania.sitelineapp.networking

object HttpHeaderKey {
    const val authorization = "Authorization"
    const val xOrgId = "X-ORG-ID"
    const val connection = "Connection"
}

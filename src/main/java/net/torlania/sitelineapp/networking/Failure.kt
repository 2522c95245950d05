/*
 * The failed Result case: an error plus an optional related field name.
 */
package net.torlania.sitelineapp.networking

data class Failure(
    val error: MobilityError,
    val fieldName: String? = null,
): Result<Nothing>()

package net.torlania.sitelineapp.networking

/**
 * The value half of [Result], beside [Failure].
 */
data class Success<out T>(
    val data: T
): Result<T>()

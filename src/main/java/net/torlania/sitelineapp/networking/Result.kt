package net.torlania.sitelineapp.networking

/**
 * Encapsulate errors along the result.
 */
sealed class Result<out T>

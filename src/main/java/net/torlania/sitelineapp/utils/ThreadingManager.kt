/*
 * Launches fire-and-forget coroutines in GlobalScope, logging any uncaught exception and passing
 * its message to the caller's callback.
 */
package net.torlania.sitelineapp.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ThreadingManager {

    companion object {

        fun executeSafeCoroutine(
            launchContext: CoroutineContext? = null,
            onErrorClosure: (String) -> Unit = {},
            closure: suspend () -> Unit
        ) {
            val exceptionHandler = exceptionHandler(onErrorClosure)
            // Without a given context, the handler alone is used, so the coroutine runs on
            // Dispatchers.Default. Adding the handler to a given context replaces any handler
            // already in it.
            val context =
                launchContext?.plus(exceptionHandler)?: exceptionHandler

            GlobalScope
                .launch(context) {
                    closure.invoke()
                }
        }

        private fun exceptionHandler(
            onErrorClosure: (String) -> Unit = {},
        ): CoroutineExceptionHandler {
            return CoroutineExceptionHandler {context, exception ->
                Timber.e("Exception in coroutine: $exception")
                // Falls back to toString() when the exception has no localized message.
                onErrorClosure(exception.localizedMessage ?: exception.toString())
            }
        }
    }
}

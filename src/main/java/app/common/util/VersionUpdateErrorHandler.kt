/*
 * Logs a failed version check, then passes the same throwable on to the caller's callback.
 */
package app.common.util

import logger.AppLogger

/**
 * Version update capture error handling method
 *
 */
class VersionUpdateErrorHandler(private val callback: (Throwable) -> Unit) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        AppLogger.debug("CommonMethods", "checkoutVersionUpdate - onError: ${throwable.message}")
        callback(throwable)
    }
}

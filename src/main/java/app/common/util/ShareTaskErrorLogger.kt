package app.common.util

import logger.AppLogger

/**
 * Shared task error log recording method
 *
 */
object ShareTaskErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Only the message is logged; the stack trace is dropped.
        AppLogger.error("CommonMethods", "share taskTrigger failed !!! ${throwable.message}")
    }
}

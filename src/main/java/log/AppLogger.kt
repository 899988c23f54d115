/*
 * Forwards debug and info to the methods of the same names in logger.AppLogger, under the log
 * package.
 */
package log

object AppLogger {
    fun debug(tag: String, msg: String) = logger.AppLogger.debug(tag, msg)

    fun info(tag: String, msg: String) = logger.AppLogger.info(tag, msg)
}

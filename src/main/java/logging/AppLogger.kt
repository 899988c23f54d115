/*
 * Exposes logger.AppLogger as the logger property, so callers write AppLogger.logger.info(tag,
 * msg).
 */
package logging

import logger.AppLogger as Logger

object AppLogger {
    val logger = Logger
}

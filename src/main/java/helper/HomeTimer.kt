/*
 * Measures wall-clock time between start and stop with currentTimeMillis. A stop without a start
 * logs the time since the epoch, and a second stop measures again from the same start.
 */
package helper

import android.app.Activity
import logger.AppLogger

/** Times the home screen's stay: start on open, stop on destroy logs how long it was open. */
class HomeTimer(private val activity: Activity) {
    private var startTime = 0L

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        AppLogger.debug("HomeTimer", "${activity.localClassName} open for ${System.currentTimeMillis() - startTime} ms")
    }
}

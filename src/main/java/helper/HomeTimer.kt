package helper

import android.app.Activity
import logger.AppLogger

/** Times the home screen's stay: start on open, stop on destroy logs how long it was open. */
class HomeTimer(private val activity: Activity) {
    private var startTime = 0L

    var running = false
        private set

    fun start() {
        startTime = System.currentTimeMillis()
        running = true
    }

    fun stop() {
        running = false
        AppLogger.debug("HomeTimer", "${activity.localClassName} open for ${System.currentTimeMillis() - startTime} ms")
    }
}

/*
 * Maps each level to android.util.Log with the given tag. log and info both write at INFO, debug
 * at DEBUG, warn at WARN and error at ERROR.
 */
package logger

import android.util.Log

/**
 * The app's one logger; log.AppLogger, log.LogUtils and logging.AppLogger delegate to it.
 */
object AppLogger {
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

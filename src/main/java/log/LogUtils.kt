/*
 * The short names d and i map to debug and info of logger.AppLogger, which write through
 * android.util.Log.
 */
package log

object LogUtils {
    fun d(tag: String, msg: String) = logger.AppLogger.debug(tag, msg)

    fun i(tag: String, msg: String) = logger.AppLogger.info(tag, msg)
}

package zb

object AppLogger {
    fun log(tag: String, msg: String) = logger.AppLogger.log(tag, msg)
}

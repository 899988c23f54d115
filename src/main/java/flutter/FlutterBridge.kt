/*
 * Forwards a call to whichever MethodInvoker is registered at that moment. With none registered,
 * the call is only logged and success never runs.
 */
package flutter

import invoker.MethodInvoker
import logger.AppLogger

object FlutterBridge {
    fun invokeMethod(method: String, arguments: Any?, success: (Any) -> Unit) {
        MethodInvoker.current?.invokeMethod(method, arguments, success)
            ?: AppLogger.error("FlutterBridge", "no invoker for $method")
    }
}

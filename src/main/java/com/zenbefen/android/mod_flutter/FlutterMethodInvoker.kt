/*
 * Carries a native call into Flutter. The method goes over BridgePlugin's channel, and the reply
 * comes back through a MethodChannel.Result. Only a success reaches the caller's lambda. Errors
 * and unimplemented methods are only logged, so success is then never called, and the same holds
 * when no channel exists.
 */
package com.zenbefen.android.mod_flutter

import bridge.BridgePlugin
import invoker.MethodInvoker
import io.flutter.plugin.common.MethodChannel
import logger.AppLogger

/**
 * Calls the Flutter side on the bridge channel; its answer goes to success.
 */
class FlutterMethodInvoker : MethodInvoker {
    override fun invokeMethod(method: String, arguments: Any?, success: (Any) -> Unit) {
        val channel = BridgePlugin.channel ?: return AppLogger.error("FlutterMethodInvoker", "no engine for $method")
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // A null reply becomes Unit because success takes a non-null Any, so the caller
                // sees Unit where Flutter answered nothing.
                success(result ?: Unit)
            }

            override fun error(code: String, message: String?, details: Any?) {
                AppLogger.error("FlutterMethodInvoker", "$method failed: $code $message")
            }

            override fun notImplemented() {
                AppLogger.error("FlutterMethodInvoker", "$method is not implemented")
            }
        })
    }
}

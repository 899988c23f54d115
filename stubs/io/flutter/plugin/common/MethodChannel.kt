/*
 * Stand-in for Flutter's method channels (Flutter is not served here). A call from the app goes
 * to the Dart-side handler set on the messenger, or comes back not implemented; callFromDart
 * lets a caller stand in for Dart and call the app's handler.
 */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * An argument that is not a map gives null here, while Flutter's MethodCall throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?
}

class BinaryMessenger {
    private val appHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val dartHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun setAppHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) appHandlers.remove(channel) else appHandlers[channel] = handler
    }

    /** The Dart side's handler of the app's calls on [channel]. */
    fun setDartHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    fun sendToDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        dartHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    /** Calls the app's handler on [channel] as the Dart side would. */
    fun callFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        appHandlers[channel]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setAppHandler(name, handler)

    /**
     * The call and its result run at once on the calling thread, while Flutter delivers the result
     * later, after Dart answers.
     */
    fun invokeMethod(method: String, arguments: Any?, result: Result?) {
        messenger.sendToDart(name, MethodCall(method, arguments), result ?: object : Result {
            override fun success(result: Any?) {}
            override fun error(code: String, message: String?, details: Any?) {}
            override fun notImplemented() {}
        })
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(code: String, message: String?, details: Any?)

        fun notImplemented()
    }
}

/*
 * Chains method handlers: each call goes to the registered handlers in turn until one claims it.
 */
package bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Answers a call from the Flutter side; false when the method is not its own. */
interface MethodHandler {
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

/**
 * The handlers of the Flutter side's calls, asked in the order they were registered.
 */
object HandlerRegistry {
    private val handlers = mutableListOf<MethodHandler>()

    fun register(handler: MethodHandler) {
        handlers.add(handler)
    }

    fun handle(call: MethodCall, result: MethodChannel.Result) {
        // none stops at the first handler that returns true, so later handlers never see that
        // call; notImplemented is sent only when every handler declines, which includes the case
        // of no handlers at all.
        if (handlers.none { it.onMethodCall(call, result) }) {
            result.notImplemented()
        }
    }
}

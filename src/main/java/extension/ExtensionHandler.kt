/*
 * Impl returns false for every call and never touches result, which leaves any reply to the code
 * that asked it.
 */
package extension

import bridge.MethodHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The place for a build's own Flutter methods, asked after the common ones. Nothing in the app
 * names such a method, so Impl handles none.
 */
interface ExtensionHandler : MethodHandler {
    class Impl : ExtensionHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean = false
    }
}

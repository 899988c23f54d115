/*
 * Opens the app's method channel when an engine attaches and passes every incoming call to
 * HandlerRegistry. It keeps the channel in a static field so that native code can call the Flutter
 * side, and clears both on detach.
 */
package bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * The app's method channel on the engine: each call from the Flutter side goes to HandlerRegistry.
 */
class BridgePlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL)
        methodChannel.setMethodCallHandler { call, result -> HandlerRegistry.handle(call, result) }
        channel = methodChannel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler and the static reference stops calls from reaching the registry
        // after detach and releases the engine's messenger.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    companion object {
        const val CHANNEL = "hmas_bridge"

        /** The channel of the attached engine, through which the app calls the Flutter side. */
        var channel: MethodChannel? = null
            private set
    }
}

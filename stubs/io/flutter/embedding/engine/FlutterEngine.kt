/*
 * Stand-in for Flutter's engine (Flutter is not served here). plugins is its plugin registry,
 * whose add(plugin) attaches a plugin to the engine's messenger.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

/**
 * Constructing this starts no Dart isolate or native code, unlike Flutter's engine.
 */
class FlutterEngine(context: Context) {
    private val applicationContext: Context = context.applicationContext
    val binaryMessenger = BinaryMessenger()
    val plugins = PluginRegistry()

    inner class PluginRegistry {
        val list = mutableListOf<FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            list.add(plugin)
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger))
        }
    }
}

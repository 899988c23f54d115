/*
 * Stand-in for Flutter's engine (Flutter is not served here). o() is its plugin registry, whose
 * f(plugin) attaches a plugin to the engine's messenger.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    private val applicationContext: Context = context.applicationContext
    val binaryMessenger = BinaryMessenger()
    private val plugins = PluginRegistry()

    fun o(): PluginRegistry = plugins

    inner class PluginRegistry {
        val list = mutableListOf<FlutterPlugin>()

        fun f(plugin: FlutterPlugin) {
            list.add(plugin)
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger))
        }
    }
}

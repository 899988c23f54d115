/*
 * Registers the common and extension bridge handlers with HandlerRegistry, and the Flutter method
 * invoker with MethodInvoker, during App Startup; it produces no value.
 */
package com.zenbefen.android.mod_flutter.startup

import android.content.Context
import androidx.startup.Initializer
import bridge.CommonHandler
import bridge.HandlerRegistry
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import com.zenbefen.android.mod_flutter.FlutterMethodInvoker
import extension.ExtensionHandler
import invoker.MethodInvoker
import log.AppLogger

class FlutterInitializer : Initializer<Unit> {
    private val TAG = "ConfigCenterInitializer"
    override fun create(context: Context) {
        AppLogger.info(TAG, "create")
        HandlerRegistry.register(CommonHandler())
        HandlerRegistry.register(ExtensionHandler.Impl())
        // 客户端方法调用
        MethodInvoker.register(FlutterMethodInvoker())
    }

    /**
     * Listing RepositoryInitializer makes App Startup run it before these registrations.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf(RepositoryInitializer::class.java)
}

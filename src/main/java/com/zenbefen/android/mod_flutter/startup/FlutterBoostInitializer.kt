/*
 * Sets up the FlutterBoost singleton when androidx App Startup runs this initializer, using a
 * delegate built from the transparent and the regular Flutter activity classes. Once the engine is
 * ready, the callback attaches BridgePlugin to it, and the configured instance is returned as the
 * initializer's result.
 */
package com.zenbefen.android.mod_flutter.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import bridge.BoostDelegate
import bridge.BridgePlugin
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import log.AppLogger
import com.idlefish.flutterboost.FlutterBoost

class FlutterBoostInitializer : Initializer<FlutterBoost> {
    val TAG = "FlutterBoostInitializer"
    override fun create(context: Context): FlutterBoost {
        AppLogger.debug(TAG, "create")
        val flutterboostInstance = FlutterBoost.instance()
        // The cast requires the startup context to be the Application itself; any other Context
        // fails with ClassCastException.
        flutterboostInstance.setup(
            context as Application,
            BoostDelegate(
                HogeFlutterTransparentActivity::class.java, HogeFlutterActivity::class.java
            ), { transEngine ->
                AppLogger.debug(TAG, "FlutterBoostInitializer ---- engine初始化成功")
                transEngine?.plugins?.add(BridgePlugin())
            })
        return flutterboostInstance
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }


}

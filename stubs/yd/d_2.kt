/*
 * Stand-in for FlutterBoost's entry class (FlutterBoost and Flutter are not served here), under
 * the short name that the app calls: g() is the instance, k(application, delegate, callback)
 * sets it up and hands the engine to the callback, open(options) asks the delegate for a page.
 */
package yd

import android.app.Application
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import io.flutter.embedding.engine.FlutterEngine

class d_2 private constructor() {
    var delegate: FlutterBoostDelegate? = null
        private set
    var engine: FlutterEngine? = null
        private set

    fun k(application: Application, delegate: FlutterBoostDelegate, callback: (FlutterEngine?) -> Unit) {
        this.delegate = delegate
        val started = FlutterEngine(application)
        engine = started
        callback(started)
    }

    fun open(options: FlutterBoostRouteOptions) {
        delegate?.pushFlutterRoute(options)
    }

    companion object {
        private val instance = d_2()

        @JvmStatic
        fun g(): d_2 = instance
    }
}

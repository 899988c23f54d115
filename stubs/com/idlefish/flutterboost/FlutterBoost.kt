/*
 * Stand-in for FlutterBoost's entry class (FlutterBoost and Flutter are not served here):
 * instance() is the one instance, setup(application, delegate, callback) sets it up and hands the
 * engine to the callback, open(options) asks the delegate for a page.
 */
package com.idlefish.flutterboost

import android.app.Application
import io.flutter.embedding.engine.FlutterEngine

class FlutterBoost private constructor() {
    var delegate: FlutterBoostDelegate? = null
        private set
    var engine: FlutterEngine? = null
        private set

    fun setup(application: Application, delegate: FlutterBoostDelegate, callback: (FlutterEngine?) -> Unit) {
        this.delegate = delegate
        // This engine runs no Dart code, while FlutterBoost's setup starts Flutter's engine and
        // its Dart entry point.
        val started = FlutterEngine(application)
        engine = started
        callback(started)
    }

    fun open(options: FlutterBoostRouteOptions) {
        delegate?.pushFlutterRoute(options)
    }

    companion object {
        private val instance = FlutterBoost()

        @JvmStatic
        fun instance(): FlutterBoost = instance
    }
}

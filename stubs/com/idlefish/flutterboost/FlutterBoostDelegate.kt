/*
 * Stand-in for FlutterBoost's delegate and route options (not served here): the app's delegate
 * opens native pages and Flutter pages when the Flutter side asks for them.
 */
package com.idlefish.flutterboost

interface FlutterBoostDelegate {
    fun pushNativeRoute(options: FlutterBoostRouteOptions)

    fun pushFlutterRoute(options: FlutterBoostRouteOptions)
}

class FlutterBoostRouteOptions(
    val pageName: String,
    val arguments: Map<String, Any> = emptyMap(),
    val opaque: Boolean = true
)

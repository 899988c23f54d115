/* Stand-in for Flutter's launch configs (Flutter is not served here): the page backgrounds. */
package io.flutter.embedding.android

object FlutterActivityLaunchConfigs {
    enum class BackgroundMode { opaque, transparent }
}

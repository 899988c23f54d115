/*
 * Opens the pages that FlutterBoost asks for. Native routes go to NavigationHelper with the
 * foreground activity. Flutter routes start a cached-engine container whose class and background
 * mode follow the options' opaque flag.
 */
package bridge

import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode
import navigation.NavigationHelper
import runtime.AppRuntime

/**
 * Opens the pages that the Flutter side asks for: Flutter pages in [activity], or in
 * [transparentActivity] when they are not opaque; native pages through NavigationHelper.
 */
class BoostDelegate(
    private val transparentActivity: Class<out FlutterBoostActivity>,
    private val activity: Class<out FlutterBoostActivity>
) : FlutterBoostDelegate {
    override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
        // currentActivity may be null when no activity is in front; NavigationHelper receives it
        // either way.
        NavigationHelper.open(options.pageName, AppRuntime.currentActivity())
    }

    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        // Falls back to the application context when no activity is in front.
        val context = AppRuntime.currentActivity() ?: AppRuntime.context
        val intent = FlutterBoostActivity.CachedEngineIntentBuilder(if (options.opaque) activity else transparentActivity)
            .backgroundMode(if (options.opaque) BackgroundMode.opaque else BackgroundMode.transparent)
            .destroyEngineWithActivity(false)
            .url(options.pageName)
            .urlParams(options.arguments)
            .build(context)
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

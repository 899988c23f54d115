package navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import eventbus.EventBus
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode
import logger.AppLogger
import route.RouteHelper
import runtime.AppRuntime
import transition.PageTransition

/**
 * Opens links: hmas:// routes as Flutter pages (transparent when pageTransparent is "1"),
 * "selectTabBar?selectIndex=i" as a switch to that home tab, anything else with ACTION_VIEW.
 */
object NavigationHelper {
    fun navigate(url: String, context: Context) = openWithParams(url, context, emptyMap())

    /**
     * A null activity falls back to the runtime context, so the intent then gets
     * FLAG_ACTIVITY_NEW_TASK and no transition animation.
     */
    fun open(url: String, activity: Activity?) = openWithParams(url, activity ?: AppRuntime.context, emptyMap())

    fun openWithParams(url: String, context: Context, params: Map<String, Any>) {
        val intent = when {
            url.startsWith("selectTabBar") -> {
                // A missing or non-numeric selectIndex posts nothing; selectTabBar?selectIndex=2
                // posts 2. postValue lets this run from any thread.
                RouteHelper.parseParams(url)["selectIndex"]?.toIntOrNull()?.let {
                    EventBus.with("EventNavigationHomeTabByIndex", Int::class.java, null).postValue(it)
                }
                return
            }
            url.startsWith("hmas://") -> flutterPageIntent(url, context, params)
            else -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error("NavigationHelper", "nothing opens $url")
            return
        }
        // The pending transition applies only when it is set right after startActivity, so it
        // follows the start.
        if (context is Activity && url.startsWith("hmas://")) {
            val anim = PageTransition.animations(transition(url, params), true)
            // Both keys must be in the map, or the !! throws after the page has already started.
            context.overridePendingTransition(anim["enterAnim"]!!, anim["exitAnim"]!!)
        }
    }

    /**
     * An explicit param wins over the url's query, which wins over push; for example,
     * ?pageTransition=x with no param gives x.
     */
    private fun transition(url: String, params: Map<String, Any>): String =
        params["pageTransition"]?.toString() ?: RouteHelper.parseParams(url)["pageTransition"] ?: PageTransition.push.name

    private fun flutterPageIntent(url: String, context: Context, params: Map<String, Any>): Intent {
        // params are put after the query values, so a key found in both takes the params value.
        val custom = HashMap<String, Any>(RouteHelper.parseParams(url))
        custom.putAll(params)
        // Only "1" makes the page transparent, whether it is the string "1" or any value whose
        // toString is "1", such as the Int 1.
        val transparent = custom["pageTransparent"]?.toString() == "1"
        val urlParams = mutableMapOf<String, Any>()
        // hmas_page_sign moves out of the custom map to the top level, while every other key
        // travels nested under hmas_page_custom_parameter.
        custom.remove("hmas_page_sign")?.let { urlParams["hmas_page_sign"] = it }
        urlParams["hmas_page_custom_parameter"] = custom
        return FlutterBoostActivity.CachedEngineIntentBuilder(
            if (transparent) HogeFlutterTransparentActivity::class.java else HogeFlutterActivity::class.java
        ).backgroundMode(if (transparent) BackgroundMode.transparent else BackgroundMode.opaque)
            .destroyEngineWithActivity(false)
            .url(Uri.parse(url).lastPathSegment ?: "")
            .urlParams(urlParams)
            .build(context)
    }
}

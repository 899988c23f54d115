/*
 * pageParams exposes FlutterBoostFragment's urlParams unchanged and reads them anew on each
 * access.
 */
package page

import com.idlefish.flutterboost.containers.FlutterBoostFragment

/** A Flutter page in a tab: its url and params come from the arguments "url" and "url_param". */
open class FlutterPageFragment : FlutterBoostFragment() {
    val pageParams: Map<String, Any?>
        get() = urlParams
}

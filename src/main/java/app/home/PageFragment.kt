/*
 * Builds Flutter page fragments from a route: the page name is the route's last path segment, and
 * the parsed route parameters travel as serializable URL params. The setters write into those same
 * arguments.
 */
package app.home

import android.net.Uri
import android.os.Bundle
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import page.FlutterPageFragment
import route.RouteHelper

/** A page of the home pager or tab bar, made from its route. */
class PageFragment : FlutterPageFragment() {
    fun setFromTab(fromTab: Boolean) {
        // requireArguments throws on a fragment that was not built by newInstance, because only
        // newInstance sets arguments.
        requireArguments().putBoolean("fromTab", fromTab)
    }

    fun setTabIndex(index: Int) {
        requireArguments().putInt("tabIndex", index)
    }

    companion object {
        /** The route's page name is the url; its sign and other params become the page's params. */
        fun newInstance(route: String): PageFragment {
            val params = HashMap<String, Any>(RouteHelper.parseParams(route))
            // remove takes the sign out of params, so the custom parameter map holds every other
            // parameter; the sign is null when the route has none.
            val urlParams = hashMapOf<String, Any?>(
                "hmas_page_sign" to params.remove("hmas_page_sign"),
                "hmas_page_custom_parameter" to params
            )
            return PageFragment().apply {
                arguments = Bundle().apply {
                    // Example: a route whose path ends in "/news/detail" gives the page name
                    // "detail"; a route with no path segments gives null.
                    putString(FlutterBoostActivity.EXTRA_URL, Uri.parse(route).lastPathSegment)
                    putSerializable(FlutterBoostActivity.EXTRA_URL_PARAM, urlParams)
                }
            }
        }
    }
}

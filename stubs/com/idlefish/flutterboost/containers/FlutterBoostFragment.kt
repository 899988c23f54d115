/*
 * Stand-in for FlutterBoost's page fragment (not served here): its arguments hold the page's url
 * ("url") and params ("url_param"); it shows a plain view that names the url.
 */
package com.idlefish.flutterboost.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

open class FlutterBoostFragment : Fragment() {
    val url: String?
        get() = arguments?.getString(FlutterBoostActivity.EXTRA_URL)

    @Suppress("UNCHECKED_CAST")
    val urlParams: Map<String, Any?>
        get() = arguments?.getSerializable(FlutterBoostActivity.EXTRA_URL_PARAM) as? Map<String, Any?> ?: emptyMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = url }
}

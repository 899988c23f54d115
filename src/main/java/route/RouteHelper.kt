/*
 * Builds page routes and reads or adds query params; buildRouteWithParams parses pageParam and
 * appends each pair to a route.
 */
package route

import android.net.Uri
import java.net.URLDecoder

/**
 * Routes of the app's pages: "hmas://page/<pageName>?hmas_page_sign=<sign>&<pageParam>".
 */
object RouteHelper {
    /**
     * appendQueryParameter encodes the sign, so an & or = inside it stays part of the value.
     */
    fun buildRoute(pageName: String, sign: String): String =
        Uri.parse("hmas://page/$pageName").buildUpon().appendQueryParameter("hmas_page_sign", sign).build().toString()

    /**
     * buildRoute never returns blank, so appendParams cannot give null here.
     */
    fun buildRouteWithParams(pageName: String, sign: String, pageParam: String): String =
        appendParams(buildRoute(pageName, sign), parseParams(pageParam))!!

    /** The query params of a url, or of a bare "a=1&b=2"; a key without "=" gets "". */
    fun parseParams(url: String): Map<String, String> {
        // "page?x=1&y" gives {x=1, y=}; "a=1&b=2" is taken whole; text with neither ? nor = gives
        // an empty map.
        val query = if (url.contains("?")) url.substringAfter("?") else if (url.contains("=")) url else ""
        return query.split("&").filter { it.isNotEmpty() }.associate {
            // A repeated key keeps its last value, and decoding turns + into a space.
            decode(it.substringBefore("=")) to decode(it.substringAfter("=", ""))
        }
    }

    fun getQueryParams(url: String): Map<String, String> = parseParams(url)

    /** The url with each param added to its query; null when the url is blank. */
    fun appendParams(url: String, params: Map<String, Any?>): String? {
        if (url.isBlank()) return null
        val builder = Uri.parse(url).buildUpon()
        params.forEach { (k, v) -> builder.appendQueryParameter(k, v?.toString() ?: "") }
        return builder.build().toString()
    }

    private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
}

/*
 * Example: "a.jpg?x=1" with 200 and 100 becomes "a.jpg?x=1&w=200&h=100"; any existing w or h
 * parameters stay, and the new pair is appended after them.
 */
package app.common.util

import android.net.Uri

object ImageUrlUtils {
    /** Asks the image server for a w x h thumbnail through the w and h query parameters. */
    fun buildThumbnailUrl(url: String, w: Int, h: Int): String =
        Uri.parse(url).buildUpon().appendQueryParameter("w", w.toString())
            .appendQueryParameter("h", h.toString()).build().toString()
}

/*
 * Example: 300 px at density 2.0 gives 150 + 0.5 = 150.5, which truncates to 150 dp, so the +0.5
 * rounds to nearest. The status bar height is 0 when the system resource is missing.
 */
package app.common.util

import android.content.Context

object ScreenUtils {
    fun px2dp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

/*
 * Scales dp by the display density and adds 0.5 before truncating: 3 dp at density 1.5 gives 5.
 */
package utils

import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * dp to px; util.DimenUtil delegates to it.
 */
object DimenUtil {
    fun dpToPx(dp: Int): Int =
        (dp * BaseApplication.getInstance().resources.displayMetrics.density + 0.5f).toInt()
}

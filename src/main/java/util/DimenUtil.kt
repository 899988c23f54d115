/*
 * Converts dp to pixels by delegating to utils.DimenUtil.
 */
package util

object DimenUtil {
    fun dp2px(dp: Int): Int = utils.DimenUtil.dpToPx(dp)
}

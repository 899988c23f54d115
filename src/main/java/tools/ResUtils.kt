/*
 * Looks up a string resource by id through utils.StringRes.
 */
package tools

object ResUtils {
    fun getString(res: Int): String = utils.StringRes.getString(res)
}

/*
 * Shows a string resource as a short toast at the bottom, through utils.ToastUtil.
 */
package tools

object ToastUtil {
    fun show(res: Int) = utils.ToastUtil.show(res)
}

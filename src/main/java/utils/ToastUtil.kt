/*
 * Builds toasts on the application context, so a caller can show one without an activity;
 * show(res) puts a resource string at the bottom.
 */
package utils

import android.view.Gravity
import android.widget.Toast
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * Toasts; util.ToastUtil and tools.ToastUtil delegate to it.
 */
object ToastUtil {
    fun show(text: String, gravity: Int) {
        val toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    fun show(res: Int) = show(StringRes.getString(res), Gravity.BOTTOM)
}

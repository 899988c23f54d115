/*
 * Posts blocks to the main thread's queue, even when the caller is already on it, and sets view
 * visibility, where GONE takes the view out of layout.
 */
package utils

import android.os.Handler
import android.os.Looper
import android.view.View

object UiThread {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}

fun show(view: View) {
    view.visibility = View.VISIBLE
}

fun hide(view: View) {
    view.visibility = View.GONE
}

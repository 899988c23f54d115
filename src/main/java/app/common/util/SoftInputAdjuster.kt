/*
 * Resizes the activity's content when the soft keyboard covers the window. A global-layout
 * listener on the first child of android.R.id.content records that child's height on the first
 * layout. On later layouts it compares the visible window bottom with the root height, then
 * shrinks the child to the visible area or restores the recorded height. attach is the only entry
 * point, and the instance stays alive only through the listener it registers.
 */
package app.common.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 软键盘弹出时抬高页面
 *
 */
class SoftInputAdjuster private constructor(activity: Activity) {
    private var firstLayout = true
    private val contentChild: View
    private var extraPadding = 0
    private var originalHeight = 0
    private val contentParams: FrameLayout.LayoutParams
    private var lastVisibleBottom = 0

    companion object {
        fun attach(activity: Activity) {
            SoftInputAdjuster(activity)
        }
    }

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // Needs setContentView to have run before attach so that the content frame has a child.
        contentChild = content.getChildAt(0)
        contentChild.viewTreeObserver.addOnGlobalLayoutListener { onGlobalLayout() }
        // The cast holds because android.R.id.content is a FrameLayout, so its children carry
        // FrameLayout.LayoutParams.
        contentParams = contentChild.layoutParams as FrameLayout.LayoutParams

    }

    private fun onGlobalLayout() {
        if (firstLayout) {
            // Recorded once; if the keyboard is already open at first layout, that reduced height
            // becomes the restore height.
            originalHeight = contentChild.height
            firstLayout = false
        }
        adjustHeight()
    }

    private fun getVisibleBottom(): Int {
        val r = Rect()
        contentChild.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }

    private fun adjustHeight() {
        val visibleBottom = getVisibleBottom()
        // Skipping unchanged frames stops the requestLayout below from re-triggering this listener
        // endlessly.
        if (visibleBottom != lastVisibleBottom) {
            val rootHeight = contentChild.rootView.height
            val hiddenHeight = rootHeight - visibleBottom
            // Only a gap larger than a quarter of the root counts as a keyboard. Example: root
            // 2000 with visible bottom 1200 hides 800 > 500, so height becomes 1200 + extraPadding
            // (0); a 100-pixel navigation gap restores the original height.
            if (hiddenHeight > rootHeight / 4) {
                contentParams.height = rootHeight - hiddenHeight + extraPadding
            } else {
                contentParams.height = originalHeight
            }
            contentChild.requestLayout()
            lastVisibleBottom = visibleBottom
        }
    }
}

/*
 * Greys out a whole view tree by drawing it through a zero-saturation colour filter.
 */
package util

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

object ViewUtil {
    /** Draws the view and its children in grey. */
    fun setGray(view: View) {
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        // The layer's paint filters the composited view, children included.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}

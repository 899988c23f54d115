/*
 * Turns SeekBar upright. Measuring swaps width and height, drawing rotates the canvas a quarter
 * turn, and touches map the finger's height to progress, with the bottom at 0 and the top at max.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/** A seek bar that runs from the bottom (0) up to the top (max). */
class VerticalSeekbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The bar is measured as a horizontal SeekBar with the specs swapped, then its size is
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        // After the -90° rotation, the drawing would land above the view, so it is shifted back
        // into the view's bounds.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled or unmeasured bar does not take the touch.
        if (!isEnabled || height == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // For example, with height 400, max 100 and a touch at y = 100, the progress is
                // 100 × 300 / 400 = 75. Touches past either end are clamped to 0 or max.
                progress = (max * (height - event.y) / height).toInt().coerceIn(0, max)
                // This runs the size pass again with the swapped size, so SeekBar lays out the bar
                // for the new progress.
                onSizeChanged(width, height, 0, 0)
            }
        }
        // Every event is consumed, including ones that do not change the progress.
        return true
    }
}

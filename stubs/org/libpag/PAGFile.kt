/*
 * Stand-in for libpag (served, but a native renderer that cannot load on the JVM). Load reads no
 * animation: it keeps the path, and a composition lasts one second. PAGView.play runs its
 * listeners' start at once and their end when the composition's time is up.
 */
package org.libpag

import android.content.Context
import android.view.View

class PAGFile private constructor(val path: String) {
    fun duration(): Long = 1_000_000L

    companion object {
        @JvmStatic
        fun Load(path: String): PAGFile? = if (java.io.File(path).isFile) PAGFile(path) else null
    }
}

class PAGView(context: Context) : View(context) {
    private var composition: PAGFile? = null
    private val listeners = mutableListOf<PAGViewListener>()

    fun setComposition(file: PAGFile?) {
        composition = file
    }

    fun addListener(listener: PAGViewListener) {
        listeners.add(listener)
    }

    fun play() {
        listeners.toList().forEach { it.onAnimationStart(this) }
        // Sends no update, repeat or cancel events and draws no frames, while libpag's view
        // updates on every frame.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ listeners.toList().forEach { it.onAnimationEnd(this) } }, (composition?.duration() ?: 0L) / 1000)
    }

    interface PAGViewListener {
        fun onAnimationStart(view: PAGView?)
        fun onAnimationEnd(view: PAGView?)
        fun onAnimationCancel(view: PAGView?)
        fun onAnimationRepeat(view: PAGView?)
        fun onAnimationUpdate(view: PAGView?)
    }
}

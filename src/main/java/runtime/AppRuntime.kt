/*
 * Gives code that has no context of its own the current activity, or else the application;
 * getInstance and instance both return the object itself.
 */
package runtime

import android.app.Activity
import android.content.Context
import com.zenbefen.android.lib_base.base.BaseApplication
import tracker.ActivityTracker

object AppRuntime {
    /** The current activity, or the application while none is open. */
    val context: Context
        get() = currentActivity() ?: BaseApplication.getInstance()

    fun getInstance(): AppRuntime = this

    fun instance(): AppRuntime = this

    fun currentActivity(): Activity? = ActivityTracker.currentActivity()
}

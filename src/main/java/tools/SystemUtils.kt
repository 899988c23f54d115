/*
 * Gives the device's user-visible Android version.
 */
package tools

import android.os.Build

object SystemUtils {
    fun getSystemVersion(): String = Build.VERSION.RELEASE
}

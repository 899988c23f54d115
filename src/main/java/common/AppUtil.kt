/*
 * Reads this app's version code as a string through PackageInfoCompat, which gives the long
 * version code on every API level. exitApp finishes every activity below the given one that shares
 * its task affinity.
 */
package common

import android.app.Activity
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppUtil {
    fun getVersionCode(context: Context): String =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()

    fun exitApp(activity: Activity) {
        activity.finishAffinity()
    }
}

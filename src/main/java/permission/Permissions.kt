/*
 * Groups permission names, checks them and asks for them. PermissionGroups picks the media
 * permission by SDK level and counts a set as granted only when every member is granted.
 * PermissionUtils shows ConfirmDialog with a fixed tip and leaves the real request to the
 * callback. PermissionHelper keeps the guide's "not again" flag in preferences and requests one
 * type through the utilcode library's PermissionUtils.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_base.R
import dialog.ConfirmDialog
import support.SpUtils
import utils.StringRes

object PermissionGroups {
    fun locationPermissions() = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * From API 33 on, reading images needs READ_MEDIA_IMAGES; below that, READ_EXTERNAL_STORAGE
     * covers both images and video.
     */
    fun imagePermissions() = arrayOf(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun videoPermissions() = arrayOf(
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun microphonePermissions() = arrayOf(Manifest.permission.RECORD_AUDIO)

    /** The calendar permissions that checkPermission asks for. */
    fun requiredPermissions() = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * A null context counts as not granted. An empty array counts as granted, since all is true
     * when there are no items.
     */
    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean = context != null &&
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

object PermissionUtils {
    /** Explains that the permissions are needed; the callback hears whether the user agreed. */
    fun requestPermissions(context: Context?, permissions: Array<String>, callback: ConfirmDialog.Callback) {
        // With no context, the callback hears a denial at once and no dialog shows.
        if (context == null) return callback.onDenied()
        // The dialog only asks; no system request happens here, so confirm has to start one.
        ConfirmDialog(context, StringRes.getString(R.string.hmas_apply_permissions_tip), callback).show()
    }
}

enum class PermissionType(val permission: String, val message: Int) {
    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 on.
     */
    notification(Manifest.permission.POST_NOTIFICATIONS, R.string.hmas_permission_guide_notification)
}

object PermissionHelper {
    private const val GUIDE_DISABLED = "hmas_permissionGuideDisabled"

    /** True once the user chose not to see the permission guide again. */
    fun isGuideDisabled(): Boolean = SpUtils.getBoolean(GUIDE_DISABLED, false)

    fun disableGuide() {
        // apply stores the flag in memory at once and writes it to disk in the background.
        SpUtils.prefs().edit().putBoolean(GUIDE_DISABLED, true).apply()
    }

    fun isGranted(context: Context, type: PermissionType): Boolean =
        PermissionGroups.hasPermissions(context, arrayOf(type.permission))

    fun request(type: PermissionType) {
        // The request is made with no callbacks, so its outcome does not come back here; isGranted
        // reads it afterwards.
        com.blankj.utilcode.util.PermissionUtils.permission(type.permission).request()
    }
}

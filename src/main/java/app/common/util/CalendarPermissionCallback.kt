/*
 * Asks for the permission group named "CALENDAR" when the dialog is confirmed, and reports the
 * result through permissionResult. A denied dialog reports false without asking for any
 * permission.
 */
package app.common.util

import com.blankj.utilcode.util.PermissionUtils
import dialog.ConfirmDialog

/**
 * Requests the calendar permission once the dialog is confirmed
 *
 */
class CalendarPermissionCallback(val permissionResult: (granted: Boolean) -> Unit) :
    ConfirmDialog.Callback {
    override fun confirm() {
        // Only the all-granted flag is passed on, so a partial grant counts as false.
        PermissionUtils.permission("CALENDAR")
            .callback { isAllGranted, _, _, _ ->
                permissionResult(isAllGranted)
            }.request()
    }

    override fun onDenied() {
        permissionResult(false)
    }
}

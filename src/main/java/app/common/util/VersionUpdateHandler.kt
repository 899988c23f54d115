/*
 * Handles a version check response. It opens the update dialog on the given activity when an
 * update is available, then reports whether one was found.
 */
package app.common.util

import android.app.Activity
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import logger.AppLogger

/**
 * Version update capture handling method
 *
 */
class VersionUpdateHandler(private val activity: Activity, private val callback: (Boolean) -> Unit) :
    (VersionUpdateBean) -> Unit {
    override fun invoke(newVersion: VersionUpdateBean) {
        AppLogger.debug("CommonMethods", "checkoutVersionUpdate - onNext")

        // Both conditions must hold. For example, error_code 200 with is_update "0", or a null
        // result, gives false.
        val updateFound = newVersion.error_code == 200 && newVersion.result?.is_update == "1"

        if (updateFound) {
            CommonMethods.showUpdateDialog(activity, newVersion.result)
        }

        // The callback runs in both cases, after the dialog has been shown when an update was
        // found.
        callback(updateFound)
    }
}

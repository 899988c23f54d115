/*
 * Starts fetching video records in the background when the dialog is confirmed. A denied dialog
 * returns without any action.
 */
package app.common.util

import dialog.ConfirmDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Choose video confirm callback
 *
 */
class ChooseVideoPermissionCallback : ConfirmDialog.Callback {
    override fun confirm() {
        GlobalScope.launch {
            CommonMethods.fetchRecordsAsync()
        }
    }

    override fun onDenied() {
        return
    }
}

/*
 * Starts fetching up to count records in the background when the dialog is confirmed; a denied
 * dialog does nothing.
 */
package app.common.util

import dialog.ConfirmDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Choose image confirm callback
 *
 * @property count
 */
class ChooseImagePermissionCallback(private val count:Int) : ConfirmDialog.Callback {
    override fun confirm() {
        // GlobalScope is not tied to any screen, so the fetch continues after the dialog closes.
        GlobalScope.launch {
            CommonMethods.fetchRecords(count)
        }
    }

    override fun onDenied() {
        return
    }
}

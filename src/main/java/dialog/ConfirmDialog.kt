/*
 * Builds and shows an AlertDialog with the permission request title, the given message and agree
 * and cancel buttons. show returns the dialog already on screen. Since it cannot be cancelled, the
 * user leaves it only through a button, so exactly one callback runs for each choice.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import com.zenbefen.android.lib_base.R
import utils.StringRes

/** Asks the user to agree: agree calls confirm, cancel calls onDenied. */
class ConfirmDialog(private val context: Context, private val message: String, private val callback: Callback) {
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(StringRes.getString(R.string.hmas_permission_apply))
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(StringRes.getString(R.string.hmas_agree)) { _, _ -> callback.confirm() }
        .setNegativeButton(StringRes.getString(R.string.hmas_cancel)) { _, _ -> callback.onDenied() }
        .show()

    interface Callback {
        fun confirm()

        fun onDenied()
    }
}

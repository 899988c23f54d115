package app.common.util

import android.app.AlertDialog
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.zenbefen.android.lib_base.R
import utils.StringRes

object LocationPermissionRationale : PermissionUtils.OnRationaleListener {

    override fun rationale(
        activity: UtilsTransActivity,
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
    ) {
        // Title and message come from string resources; the agree button passes true and the
        // cancel button, back press or an outside tap passes false to shouldRequest.
        AlertDialog.Builder(activity)
            .setTitle(StringRes.getString(R.string.hmas_permission_apply))
            .setMessage(StringRes.getString(R.string.hmas_location_permissions_are_required_to_obtain_location_information))
            .setPositiveButton(StringRes.getString(R.string.hmas_agree)) { _, _ -> shouldRequest.again(true) }
            .setNegativeButton(StringRes.getString(R.string.hmas_cancel)) { _, _ -> shouldRequest.again(false) }
            .setOnCancelListener { shouldRequest.again(false) }
            .show()
    }
}

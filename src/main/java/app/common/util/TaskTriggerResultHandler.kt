/*
 * Logs each task trigger result. It shows the template notice as a centred toast only when the
 * error code signals success.
 */
package app.common.util

import android.view.Gravity
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import logger.AppLogger
import utils.ToastUtil

/**
 * Share task trigger result handling method
 *
 */
object TaskTriggerResultHandler : (TaskTriggerModel) -> Unit {
    override fun invoke(result: TaskTriggerModel) {
        AppLogger.debug("CommonMethods", result.toString())
        // Both 0 and 200 count as success. Any other code, such as 500, is only logged.
        if (result.error_code == 0 || result.error_code == 200) {
            ToastUtil.show(result.result.template.template_notice, Gravity.CENTER)
        }
    }
}

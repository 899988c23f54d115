package app.common.util

import com.blankj.utilcode.util.PermissionUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PermissionResultContinuation(private val continuation: Continuation<Boolean>) :
    PermissionUtils.SingleCallback {
    override fun callback(
        isAllGranted: Boolean,
        granted: MutableList<String>,
        deniedForever: MutableList<String>,
        denied: MutableList<String>
    ) {
        when {
            // Resumes true only when every requested permission was granted.
            isAllGranted -> continuation.resume(true)
            deniedForever.isNotEmpty() -> {
                // Permanent denial opens the app settings before resuming with false.
                PermissionUtils.launchAppDetailsSettings()
                continuation.resume(false)
            }
            // A plain denial resumes with false too.
            else -> continuation.resume(false)
        }
    }
}

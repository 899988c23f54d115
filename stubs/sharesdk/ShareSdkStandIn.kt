/*
 * Stand-in for the share SDKs of WeChat, weibo and QQ (outside services that can't be had here).
 * It takes a share for its brand, keeps it, and reports success through
 * AccountManager.resultCallback once AccountManager has stored the caller's callback.
 */
package sharesdk

import account.AccountManager
import account.AccountSdk
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenbefen.android.lib_architecture.model.ShareModel

class ShareSdkStandIn(brand: String) : AccountSdk(brand) {
    var params: Map<String, String> = emptyMap()
        private set
    var lastShare: ShareModel? = null
        private set

    override fun init(context: Context, param: Map<String, String>) {
        params = param
    }

    override fun share(activity: Activity, model: ShareModel) {
        lastShare = model
        // Always reports success on the next main-loop turn and opens no share screen, unlike the
        // real SDKs.
        Handler(Looper.getMainLooper()).post { AccountManager.resultCallback(true) }
    }
}

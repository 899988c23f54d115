/*
 * Keeps one AccountSdk per brand and routes init, share, login, configure and activity results to
 * it. Callers register SDKs and cache init parameters per brand, then call initAll. Calls naming
 * an unregistered brand only log or do nothing.
 */
package account

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import tracker.ActivityTracker
import logger.AppLogger

object AccountManager {

    private val accounts: MutableMap<String, AccountSdk> = mutableMapOf()
    /**
     * Filled by cacheParams and read by initAll; caching the same brand again replaces its earlier
     * map.
     */
    private val pendingParams: MutableMap<String, Map<String, String>> = mutableMapOf()

    /**
     * Replaced on each share to a registered brand, so only the latest callback is kept; it starts
     * as a no-op.
     */
    var resultCallback: (Boolean) -> Unit = {}
        private set

    /**
     * Each registered SDK gets the result; SDKs whose callBack is null are skipped.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        accounts.forEach { account ->
            account.value.callBack?.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun register(account: AccountSdk) {
        // The first SDK registered for a brand stays, and a later one with the same brand is
        // dropped.
        if (accounts.containsKey(account.brand)) {
            AppLogger.log("AccountManager", "当前已注册该SDK: $${account.brand}, 如需更新, 请先解注册")
            return
        }

        AppLogger.log("AccountManager", "注册帐号SDK: ${account.brand}")
        accounts[account.brand] = account
    }

    fun initialize(context: Context, brand: String, param: Map<String, String>) {
        val account = accounts[brand]
        account?.init(context, param)
    }

    /**
     * A brand is initialized only if it was both cached and registered; a cached brand with no SDK
     * is skipped silently.
     */
    fun initAll(context: Context) {
        pendingParams.forEach {
            initialize(context, it.key, it.value)
        }
    }

    fun share(
        activity: Activity,
        model: ShareModel,
        callback: (Boolean) -> Unit
    ) {
        if (accounts.containsKey(model.brand)) {
            accounts[model.brand]?.share(activity, model)
            // The callback is stored only after share returns; for an unknown brand the previous
            // callback stays.
            resultCallback = callback
        } else {
            AppLogger.log("AccountManager", "该分享SDK未初始化成功: ${model.brand}")
        }
    }

    fun login(
        brand: String,
        accountLoginRequest: AccountLoginRequest
    ) {
        if (accounts.containsKey(brand)) {

            // Login needs the current Activity from ActivityTracker; with none, only a log line is
            // written.
            ActivityTracker.currentActivity()?.let { activity ->
                accounts[brand]?.login(activity, accountLoginRequest)
            } ?: run {
                AppLogger.log("AccountManager", "当前无可以使用的Activity环境")
            }

        } else {
            AppLogger.log("AccountManager", "登录失败，当前第三方sdk未正常初始化： $brand")
        }
    }

    fun configure(brand: String, param: Map<String, String>) {
        if (accounts.containsKey(brand)) {

            accounts[brand]?.let { account ->
                account.configure(param)
            }
        } else {
            AppLogger.log("AccountManager", "当前第三方sdk未正常初始化： $brand")
        }
    }

    /**
     * 缓存sdk初始化参数，供 initAll 使用
     */
    fun cacheParams(brand: String, param: Map<String, String>) {
        pendingParams[brand] = param
    }
}

/*
 * Base type for one account SDK, keyed in AccountManager by brand. Subclasses must implement init
 * and share. login and configure do nothing unless overridden, and a null callBack makes
 * AccountManager skip it for activity results.
 */
package account

import android.app.Activity
import android.content.Context
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import callback.ResultHandler

abstract class AccountSdk(
    val brand: String,
) {

    abstract fun init(
        context: Context,
        param: Map<String, String>
    )

    abstract fun share(
        activity: Activity,
        model: ShareModel
    )

    open fun login(
        activity: Activity,
        accountLoginRequest: AccountLoginRequest
    ) {

    }

    open fun configure(
        param: Map<String, String>
    ) {

    }

    open val callBack: ResultHandler?
        get() = null
}

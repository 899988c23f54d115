/*
 * Resolves an id against the application's resources; an unknown id throws
 * Resources.NotFoundException.
 */
package utils

import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * String lookup; tools.ResUtils delegates to it.
 */
object StringRes {
    fun getString(res: Int): String = BaseApplication.getInstance().getString(res)
}

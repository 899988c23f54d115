/*
 * Forwards to AppConfigManager, so both share one cached main config.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.MainJsonModel

object ConfigManager {
    fun getMainJsonModel(): MainJsonModel? = AppConfigManager.getMainJsonModel()
}

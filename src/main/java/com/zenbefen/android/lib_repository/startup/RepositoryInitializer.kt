/*
 * Runs at app start through androidx.startup: create logs itself and calls
 * AppConfigManager.getMainJsonModel only for its effect, ignoring the returned model. The empty
 * dependency list means it waits on no other initializer.
 */
package com.zenbefen.android.lib_repository.startup

import android.content.Context
import androidx.startup.Initializer
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import logger.AppLogger

/**
 * Loads the app's configuration before the initializers that depend on it.
 */
class RepositoryInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        AppLogger.info("RepositoryInitializer", "create")
        AppConfigManager.getMainJsonModel()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}

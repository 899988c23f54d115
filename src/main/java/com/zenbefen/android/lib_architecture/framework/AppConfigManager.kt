/*
 * Holds the app's main config and the paths of its folders. The main config is parsed into a
 * MainJsonModel on the first getMainJsonModel call and the same object is returned after that,
 * while getGlobalConfig parses the file again as a plain map on every call. Saved strings come
 * from SpUtils, and folder paths are built under the application's files or cache folder. The
 * paths need BaseApplication's instance, which is set in attachBaseContext, so they cannot be
 * asked for before that.
 */
package com.zenbefen.android.lib_architecture.framework

import app.common.util.CommonMethods
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_base.base.BaseApplication
import logger.AppLogger
import support.SpUtils
import tools.JsonUtils
import java.io.File
import java.io.IOException

/**
 * The app's configuration: the config files by sign (assets configs/<sign>.json, cached in memory)
 * and the folders of downloaded resources. ConfigManager, AppFramework and ConfigCenter read it.
 */
object AppConfigManager {
    /**
     * getConfigCache hands out this map itself, so every caller reads and changes the same one.
     */
    private val configCache: MutableMap<String, String> = HashMap()
    private var mainJsonModel: MainJsonModel? = null

    fun getConfigCache(): MutableMap<String, String> = configCache

    /**
     * Only an IOException is caught. It is logged, and the field stays null, so the next call
     * reads the file again. A parsed model is kept for the rest of the process.
     */
    fun getMainJsonModel(): MainJsonModel? {
        if (mainJsonModel == null) {
            mainJsonModel = try {
                JsonUtils.fromJson(CommonMethods.readConfig("main"), MainJsonModel::class.java)
            } catch (e: IOException) {
                AppLogger.error("AppConfigManager", "no main config: $e")
                null
            }
        }
        return mainJsonModel
    }

    /** The main config as a map. */
    @Suppress("UNCHECKED_CAST")
    fun getGlobalConfig(): Map<String, Any?> =
        JsonUtils.fromJson(CommonMethods.readConfig("main"), Map::class.java) as Map<String, Any?>

    /** The folder of the remote config that the app saved, or "" while it has none. */
    fun getResourceRootPath(): String? = getSavedString("current_config_path")

    fun getSavedString(key: String): String = SpUtils.getString(key)

    /**
     * For example, this gives <filesDir>/images/global, because the name passed to filesPath
     * already holds a separator.
     */
    fun getGlobalImageDir(): String = filesPath("images${File.separator}global")

    fun getFontDir(): String = filesPath("fonts")

    /**
     * This folder is under the cache folder, not the files folder like the others, so the system
     * may clear it.
     */
    fun getImageSaveDir(): String =
        BaseApplication.getInstance().cacheDir.absolutePath + File.separator + "save_image"

    private fun filesPath(name: String): String =
        BaseApplication.getInstance().filesDir.absolutePath + File.separator + name
}

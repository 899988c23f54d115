/*
 * Holds the home screen's advertisement in one LiveData for the process, reads the theme from
 * disk, and decides when a permission guide is due. attach must run with the home activity. It
 * records the activity's start link into AppFramework and posts the main config's advertisement,
 * which observers get through getAdvertisement or AppFramework.advertisementLiveData.
 * getThemeConfig reads theme.json again on every call, so a theme written to the theme folder
 * shows on the next read.
 */
package com.zenbefen.android.lib_architecture.framework

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import common.AppUtil
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.ThemeConfig
import com.zenbefen.android.lib_base.base.BaseApplication
import permission.PermissionHelper
import permission.PermissionType
import support.SpUtils
import tools.JsonUtils
import java.io.File

/**
 * The theme (theme.json in the theme folder, where a downloaded theme lands) and the advertisement
 * data of the home screen.
 */
object ConfigCenter {
    private val advertisement = MutableLiveData<AdvertisementBean>()

    /** Takes the start link of the home screen and the advertisement of the main config. */
    fun attach(activity: Activity) {
        // dataString is null when the intent has no data, and every attach overwrites the earlier
        // link, even with null.
        AppFramework.startScheme = activity.intent?.dataString
        // This uses setValue, which LiveData allows only on the main thread. When the main config
        // has no advertisement, the earlier value stays.
        AppConfigManager.getMainJsonModel()?.advertisement?.let { advertisement.value = it }
    }

    fun getThemePath(): String = BaseApplication.getInstance().filesDir.absolutePath + File.separator + "theme"

    fun getThemeConfig(): ThemeConfig? {
        val file = File(getThemePath(), "theme.json")
        // Returns null when theme.json is missing or is a directory.
        return if (file.isFile) JsonUtils.fromJson(file.readText(), ThemeConfig::class.java) else null
    }

    fun getAdvertisement(): MutableLiveData<AdvertisementBean> = advertisement

    fun getAdCacheDir(): String =
        BaseApplication.getInstance().cacheDir.absolutePath + File.separator + "advertisement"

    /**
     * The guide explains a permission that the app does not hold yet, once for each version code:
     * the home screen records the version code that it was shown for under "<type>_version_code".
     */
    fun shouldShowGuide(type: PermissionType): Boolean {
        val app = BaseApplication.getInstance()
        // Both parts must hold. A granted permission never shows the guide, and once the saved
        // string equals the current version code, the guide stays hidden until the version code
        // changes.
        return !PermissionHelper.isGranted(app, type) && SpUtils.getString("${type}_version_code") != AppUtil.getVersionCode(app)
    }
}

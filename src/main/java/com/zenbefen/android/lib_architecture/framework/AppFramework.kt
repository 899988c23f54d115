/*
 * Builds the tab pages from the main config. For each tab item, its sign names a config that is
 * read as raw text into signToJson and parsed into a PageInfo in pageInfos. Both are lazy, so they
 * are computed once, on first access, from whatever main config exists at that moment. If the main
 * config is null then, both stay empty for the process. mainJsonModel itself is not stored here:
 * every read asks AppConfigManager.
 */
package com.zenbefen.android.lib_architecture.framework

import app.common.util.CommonMethods
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.MainJsonModel
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_base.base.BaseApplication
import androidx.lifecycle.MutableLiveData
import tools.JsonUtils
import java.io.File

/**
 * The pages of the tab bar, from the main config's tab items and each one's configs/<sign>.json.
 */
object AppFramework {
    val mainJsonModel: MainJsonModel?
        get() = AppConfigManager.getMainJsonModel()

    /**
     * Maps each sign to the text of its config, for example {home: <text>, mine: <text>}. If two
     * items share a sign, the later one wins.
     */
    val signToJson: Map<String, Any?> by lazy {
        mainJsonModel?.tabbar?.items.orEmpty().associate { it.sign to CommonMethods.readConfig(it.sign) }
    }

    val pageInfos: List<PageInfo> by lazy {
        // Holds one PageInfo per tab item, in tab order, and duplicates are kept.
        mainJsonModel?.tabbar?.items.orEmpty().map { pageInfo(it.sign) }
    }

    val advertisementLiveData: MutableLiveData<AdvertisementBean>
        get() = ConfigCenter.getAdvertisement()

    /** The link that the app was started with, opened once the home tabs show. */
    var startScheme: String? = null

    val cacheDir: String
        get() = BaseApplication.getInstance().cacheDir.absolutePath + File.separator + "hmas"

    /**
     * Reads and parses the file on every call, with no caching, unlike pageInfos.
     */
    fun pageInfo(sign: String): PageInfo = JsonUtils.fromJson(CommonMethods.readConfig(sign), PageInfo::class.java)
}

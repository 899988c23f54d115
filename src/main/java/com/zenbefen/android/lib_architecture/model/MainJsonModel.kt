/*
 * Classes that JsonUtils.fromJson fills from the main config, read by AppConfigManager,
 * AppFramework, ConfigCenter and BottomTabView. Parts kept as JsonObject stay unparsed for their
 * readers.
 */
package com.zenbefen.android.lib_architecture.model

import com.google.gson.JsonObject

/** The app's main configuration, assets configs/main.json. */
class MainJsonModel {
    /**
     * Starts as an empty Tabbar, with no items, so there are no tabs.
     */
    var tabbar: Tabbar = Tabbar()
    var basicInfo: BasicInfo? = null
    var basicProperty: JsonObject? = null
    var multilingual: Multilingual? = null
    var api: JsonObject? = null
    var taskTrigger: TaskTrigger? = null
    var fontList: JsonObject? = null
    var drawer: Drawer? = null
    /**
     * ConfigCenter.attach posts this to the home screen's LiveData.
     */
    var advertisement: AdvertisementBean? = null
}

class Tabbar {
    var base: TabbarBase = TabbarBase()
    var items: List<TabItem> = emptyList()
}

class TabbarBase {
    var style: String = "normal"
    var height: Int = 49
    var bumpHeight: Int = 0
    /**
     * BottomTabView selects the item whose sign equals this, and selects the first tab when none
     * matches.
     */
    var startSign: String? = null
    var background: TabBackground = TabBackground()
}

class TabBackground {
    var androidImage: String = ""
}

class TabItem {
    /**
     * This names the page's config file, which AppFramework reads for signToJson and pageInfos.
     */
    var sign: String = ""
    var title: String = ""
}

class BasicInfo {
    var appId: String? = null
    var appName: String? = null
    var appVersion: String? = null
    var companyId: String? = null
}

class Multilingual {
    var defaultLanguageSign: String? = null
    var followSystem: String? = null
    var languageList: List<LanguageItem>? = null
}

class LanguageItem {
    var sign: String = ""
    var commonSign: String = ""
}

class TaskTrigger {
    var share: String? = null
}

/** The pages beside the home page in the home pager, by sign. */
class Drawer {
    var left: String? = null
    var right: String? = null
}

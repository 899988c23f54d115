/*
 * Data classes for sharing, pages, advertisements, API addresses, server replies and the theme.
 * Most fields are nullable or start with a default, and they are filled by whoever parses or
 * builds them. PageInfo comes from a page config through AppFramework.pageInfo, AdvertisementBean
 * sits in the main config and ConfigCenter's LiveData, and ThemeConfig is read from theme.json by
 * ConfigCenter.getThemeConfig.
 */
package com.zenbefen.android.lib_architecture.model

import account.MediaType
import account.SharePlatform
import android.graphics.Bitmap
import transition.PageTransition

class ShareModel {
    var contentType: MediaType? = null
    var title: String? = null
    var description: String? = null
    var shareUrl: String? = null
    var shareImageURL: String? = null
    var shareImageAbsPath: String? = null
    var shareType: SharePlatform? = null
    var brand: String = ""
    var thumbData: Bitmap? = null
    /**
     * thumbData and shareImage hold bitmaps in memory, beside the URL and path forms of the share
     * image.
     */
    var shareImage: Bitmap? = null
}

/** A page of the app, from configs/<sign>.json. */
class PageInfo {
    var sign: String = ""
    var pageName: String = ""
    var pageParam: String = ""
    var outlink: String? = null
    /**
     * A page config without a transition keeps PageTransition.embed.
     */
    var pageTransition: PageTransition = PageTransition.embed
}

class AdFloat {
    var url: String? = null
    var link: String? = null
    var param: Map<String, String>? = null
}

class AdPopup {
    var url: String? = null
}

class AdvertisementBean {
    var popup: AdPopup? = null
    /**
     * floats is a list, so a screen may carry several floating advertisements, while popup is a
     * single one.
     */
    var floats: List<AdFloat>? = null
}

class Api {
    var api: ApiAddress? = null
}

class ApiAddress {
    var host: String? = null
    var path: String? = null
    var method: String? = null
}

/**
 * As a data class, two DeviceInfo values are equal when their systemVersion strings are.
 */
data class DeviceInfo(val systemVersion: String)

class TaskTriggerModel {
    var error_code: Int = 0
    /**
     * result starts non-null, so result.template.template_notice can be read without null checks.
     */
    var result: TaskResult = TaskResult()
}

class TaskResult {
    var template: TaskTemplate = TaskTemplate()
}

class TaskTemplate {
    var template_notice: String = ""
}

class VersionUpdateBean {
    var error_code: Int = 0
    var result: VersionResult = VersionResult()
}

class VersionResult {
    /**
     * These fields are strings, so is_update and upgrade_mode are compared as text, not as numbers
     * or flags.
     */
    var is_update: String? = null
    var upgrade_mode: String? = null
    var download_url: String? = null
    var version: String? = null
    var description: String? = null
}

/**
 * Without params, the request carries an empty map, not null.
 */
class AccountLoginRequest(val params: Map<String, String> = emptyMap())

/** The theme of the app: a grey mode and the home screen's animation. */
class ThemeConfig {
    var type: String? = null
    var validRange: ValidRange? = null
    /**
     * animation starts non-null, so animation.mainPage can be read even when theme.json omits it.
     */
    var animation: ThemeAnimation = ThemeAnimation()
}

class ValidRange {
    var global: Int? = null
    var mainTab: Int? = null
}

class ThemeAnimation {
    var mainPage: String? = null
}

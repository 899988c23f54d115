/*
 * Shared helpers that pages and the Flutter bridge call for routing, reading configuration,
 * permissions, media picking, location, sharing, calendar entries, cache handling and version
 * checks, all reached through the companion object. Most methods read from AppConfigManager,
 * SpUtils or the activity returned by AppRuntime, while readConfig fills the config cache and
 * saveUserInfo writes preferences. Asynchronous work is bridged in three ways: suspend functions
 * wrap picker, permission or location callbacks in suspendCoroutine; RxJava observables run on the
 * io scheduler and deliver on the main thread; and a plain thread builds share data. A share goes
 * through requestShareInfo, ShareParamsBuilder, ShareLaunchAction and ShareSuccessListener, which
 * ends by calling reportShareTask. Permission-gated features check PermissionGroups first, then
 * request through the utilcode PermissionUtils, which can show a rationale dialog and sends users
 * who denied permanently to the app settings page.
 */
package app.common.util

import account.SharePlatform
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import calendar.CalendarEvent
import calendar.CalendarManager
import com.alibaba.fastjson.JSONObject as FastJsonObject
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.PermissionUtils as UtilCodePermissionUtils
import com.zenbefen.android.lib_architecture.R as ArchR
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.lib_architecture.framework.FileConverter
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.DeviceInfo
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_architecture.model.TaskTriggerModel
import com.zenbefen.android.lib_architecture.model.VersionResult
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import databinding.DialogVersionUpdateBinding
import download.DownloadManager
import download.DownloadSource
import flutter.FlutterBridge
import location.LocationHolder
import log.LogUtils
import navigation.NavigationHelper
import network.HttpRequest
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import page.PageTransition
import permission.PermissionGroups
import permission.PermissionUtils
import com.google.gson.JsonObject
import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import request.DownloadRequest
import request.DownloadRequestConfig
import route.RouteHelper
import runtime.AppRuntime
import support.BitmapUtils
import support.SpUtils
import tools.FileUtils
import tools.JsonUtils
import tools.ResUtils
import tools.SystemUtils
import tools.ToastUtil
import widget.ViewUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.runBlocking
import android.content.DialogInterface
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import account.AccountManager
import account.MediaType
import download.DownloadObserver
import logger.AppLogger
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * 通用方法
 */
class CommonMethods {
    companion object {

        /**
         * 删除缓存（需在工作线程）
         */
        fun clearCache(emitter: ObservableEmitter<String>) {
            // Runs synchronously on whatever thread subscribes, which is why clearCacheAndNotify
            // subscribes on the io scheduler. Success and failure each emit exactly one localized
            // message through onNext, and onComplete and onError are never signalled, so
            // subscribers see a single item.
            try {
                DeviceUtils.clearCache(BaseApplication.getInstance())
                emitter.onNext(ResUtils.getString(R.string.hmas_cache_cleared))
            } catch (e: Exception) {
                emitter.onNext(ResUtils.getString(R.string.hmas_clear_cache_error))
            }
        }

        /**
         * 发送异步请求
         * @param url 请求路径
         * @param method 请求方式
         * @param params 参数
         */
        @Throws(JSONException::class)
        fun sendRequest(
            url: String,
            method: String,
            params: JSONObject,
            onNext: (String) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // Flattens the JSON object into a string map by reading each key that keys() reports
            // with getString, so numbers and booleans arrive in their text form; for example
            // {"page":1,"all":true} becomes page="1" and all="true".
            var map: MutableMap<String, String> = mutableMapOf()
            params.keys().forEach {
                val value = params.getString(it)
                map[it] = value
            }
            HttpRequest.sendRequest(url, method, map, onNext, onError)
        }

        /**
         * 打开登录页
         */
        fun openLoginPage(map: Map<String, Any>? = null) {
            // The default route opens the built-in login page as a presented page. When a map is
            // given, RouteHelper.appendParams adds its entries to the same base URL, and the
            // default is kept if it returns null.
            var url = "hmas://builtin/f_buildin_login?pageTransition=present"
            map?.let {
                val path = RouteHelper.appendParams("hmas://builtin/f_buildin_login?pageTransition=present", it)
                path?.let {
                    url = it
                }
            }
            // Navigation is anchored to the activity AppRuntime reports as current, not to a
            // caller-supplied context.
            NavigationHelper.open(url, AppRuntime.instance().currentActivity())
        }

        /**
         * 打开评论页面
         */
        fun openComment(context: Context, params: MutableMap<String, Any>) {
            // The caller's map is changed in place: pageTransparent is always forced to "1", and
            // pageTransition keeps any value the caller set, otherwise it becomes
            // PageTransition.none.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            NavigationHelper.openWithParams("hmas://comment/f_hmas_comment", context, params)
        }

        /**
         * 打开评论输入页面
         */
        fun openCommentInput(context: Context, params: MutableMap<String, Any>) {
            // Same parameter rules as openComment, targeting the comment input page instead.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            NavigationHelper.openWithParams("hmas://comment/f_hmas_comment_input", context, params)
        }

        /**
         * 打开分享页面
         */
        fun openSharePage(context: Context, params: MutableMap<String, Any>) {
            // Same parameter rules as openComment, targeting the share page.
            params["pageTransparent"] = "1"
            params["pageTransition"] = params["pageTransition"] ?: PageTransition.none.name
            NavigationHelper.openWithParams("hmas://share/f_hmas_share", context, params)
        }

        /**
         * 获取页面名称
         */
        fun getPageName(sign: String): String {
            // Returns the pageName field of the cached config JSON for sign, or "" when the sign
            // is not cached or the JSON lacks pageName. A cached value that is not valid JSON
            // makes the JSONObject constructor throw.
            if (AppConfigManager.getConfigCache().containsKey(sign)) {
                val value = AppConfigManager.getConfigCache().get(sign)
                val jsonObject = JSONObject(value ?: "")
                if (jsonObject.has("pageName")) {
                    return jsonObject.getString("pageName")
                }
            }
            return ""
        }

        /**
         * 读取配置文件
         */
        @Throws(IOException::class)
        fun readConfig(sign: String): String {
            // Cache-first read: a non-empty cached entry is returned as is, and only a missing or
            // empty entry reaches the assets folder.
            val memoryCache = AppConfigManager.getConfigCache()
            return if (!memoryCache[sign].isNullOrEmpty()) {
                LogUtils.d("CommonMethods", "readConfigsFromAssets--------------->从缓存中读取")
                memoryCache[sign].toString()
            } else {
                LogUtils.d("CommonMethods", "readConfigsFromAssets--------------->从assets中读取")
                // Opens configs/<sign>.json from assets; for example sign "main" reads
                // configs/main.json. A missing asset throws IOException to the caller.
                val configSign = BaseApplication.getInstance().getResources().assets.open(
                    "configs${File.separator}${sign}.json"
                )
                val jsonStr = BufferedReader(InputStreamReader(configSign)).use { reader ->
                    val content = StringBuilder()
                    var line: String? = null
                    // readLine drops line terminators, so the stored text is every line joined
                    // with no newlines, which is still valid JSON when no string literal spans
                    // lines.
                    while (reader.readLine().also { line = it } != null) {
                        content.append(line)
                    }
                    // Writing into the shared cache means the next call for the same sign is
                    // served from memory, and getPageName can see it too.
                    memoryCache[sign] = content.toString()
                    content.toString()
                }
                jsonStr
            }
        }

        /**
         * 获取配置文件json
         */
        fun getGlobalConfigJson(): String {
            // Serializes the global config after converting it to a map, so callers receive one
            // JSON object string.
            val map = AppConfigManager.getGlobalConfig().toMap()
            return JsonUtils.toJson(map)
        }

        /**
         * 获取当前通用语言标识
         */
        fun getCurrentCommonSign(): String {
            // Resolves the language sign in three steps: the saved sign, else the configured
            // default; then the entry in languageList with that sign; then that entry's
            // commonSign.
            var isFollowSystemLanguage = isFollowSystemLanguage()
            val mainJsonModel = AppConfigManager.getMainJsonModel()
            var defaultLanguageSign = mainJsonModel?.multilingual?.defaultLanguageSign ?: ""
            // The block makes no suspending calls, so runBlocking just runs it on the current
            // thread and returns the saved sign, or the default when the saved one is empty.
            val savedCurrentLanguage = runBlocking {
                getSavedCurrentLanguage().ifEmpty { defaultLanguageSign }
            }
            LogUtils.i("CommonMethods", "获取当前语言sign : $savedCurrentLanguage")
            val languageList = AppConfigManager.getMainJsonModel()?.multilingual?.languageList
            // 根据用户保存的sign去匹配出正确的公共sign
            val languageItemList = languageList?.filter {
                LogUtils.i("CommonMethods", "支持语言标识" + it.sign + "  ==  " + "获取当前语言sign : $savedCurrentLanguage")
                it.sign == savedCurrentLanguage
            }
            // An empty match list is turned into null so that the next line yields "" both when no
            // entry matches and when the language list is missing.
            var commonSing = if (languageItemList?.isEmpty() == true) null else languageItemList
            val currentCommonSign = commonSing?.get(0)?.commonSign ?: ""
            LogUtils.i("CommonMethods", "获取当前通用语言sign : $currentCommonSign")
            return currentCommonSign
        }

        /**
         * 是否跟随系统
         */
        fun isFollowSystemLanguage(): Boolean {
            val jsonModel = AppConfigManager.getMainJsonModel()
            // Only the config value "1" makes the default true; any other or missing value gives
            // false, and a stored preference overrides either.
            val defaultFollowSystem = jsonModel?.multilingual?.followSystem == "1"
            //跟随系统语言，默认值为sdk配置值
            val isFollowSystem = SpUtils.getBoolean("flutter.hmas_languageFollowSystem", defaultFollowSystem)
            LogUtils.i("CommonMethods", "是否跟随系统 : $isFollowSystem")
            return isFollowSystem
        }

        /**
         * 获取保存语言
         */
        fun getSavedCurrentLanguage(): String {
            // The stored sign; getCurrentCommonSign treats an empty value as not set and falls
            // back to the configured default.
            return SpUtils.getString("flutter.hmas_savedCurrentLanguage")
        }

        /**
         * 获取地理位置
         */
        suspend fun getLocation(): String {
            // Suspends until the location permission question is settled, resuming with true when
            // both location permissions are already held or the user grants them.
            val isLocation = suspendCoroutine<Boolean> { continuation ->
                val currentActivity = AppRuntime.instance().currentActivity()
                // 获取定位权限列表
                val local = PermissionGroups.locationPermissions()
                if (PermissionGroups.hasPermissions(currentActivity, local)) {
                    continuation.resume(true)
                } else {
                    // The rationale callback continues with again(true) at once, so no explanation
                    // dialog is shown before the system prompt; the result callback resumes with
                    // isAllGranted, whichever permissions were denied.
                    UtilCodePermissionUtils.permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ).rationale { _, shouldRequest -> shouldRequest.again(true) }
                        .callback { isAllGranted, _, _, _ -> continuation.resume(isAllGranted) }.request()
                }
            }
            // On grant the JSON from getLastLocation is returned; on denial the result is "", with
            // no location request made.
            return if (isLocation) {
                return getLastLocation()
            } else {
                ""
            }
        }

        /**
         * 启动定位
         */
        fun startLocating(callback: (String) -> Unit) {
            // Uses the LocationClient instance for the application context and sets the listener
            // before start, so results reach callback through LocationCallbackImpl.
            val applicationContext = BaseApplication.getInstance()
            val locationClient = LocationClient.getInstance(applicationContext)
            locationClient.setListener(LocationCallbackImpl(callback))
            locationClient.start()
        }

        /**
         * 停止定位
         */
        fun startLocatingStop() {
            // Stops the same application-wide LocationClient that startLocating started.
            val applicationContext = BaseApplication.getInstance()
            val locationClient = LocationClient.getInstance(applicationContext)
            locationClient.stop()
        }

        /**
         * 手机拨号
         * @param activity 上下文
         * @param phoneNum 电话号码
         */
        fun callPhone(activity: Activity, phoneNum: String) {
            // Checks CALL_PHONE first; with it held, the dialer opens at once without any prompt.
            val hasPermission = PermissionGroups.hasPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE))
            if (!hasPermission) {
                // Requests the PHONE group, showing the call rationale dialog when utilcode asks
                // for one, and passes the full result to onCallPermissionResult, which dials only
                // when everything is granted.
                UtilCodePermissionUtils.permission("PHONE").rationale { shouldActivity, shouldRequest ->
                        showCallPermissionRationale(shouldActivity, emptyList(), shouldRequest)
                    }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        onCallPermissionResult(
                            activity,
                            phoneNum,
                            isAllGranted,
                            granted,
                            deniedForever,
                            denied
                        )
                    }.request()
            } else {
                // dialPhone uses ACTION_DIAL, which opens the dialer with the number filled in
                // rather than placing the call.
                dialPhone(activity, phoneNum)
            }
        }

        /**
         * 检查权限，operate 为 "0" 时在无权限情况下发起申请
         */
        fun checkPermission(context: Context, operate: String, permissionResult: (Boolean) -> Unit) {
            // Checks the permissions in PermissionGroups.requiredPermissions(). When they are
            // already held, permissionResult(true) is called at once with no prompt.
            if (!PermissionGroups.hasPermissions(context, PermissionGroups.requiredPermissions())) {
                // Any operate value other than "0" reports false straight away, so callers can
                // test for the permissions without triggering a system dialog.
                if (operate != "0") {
                    permissionResult(false)
                    return
                }
                // The request result goes to CalendarPermissionCallback, which holds
                // permissionResult.
                PermissionUtils.requestPermissions(
                    context,
                    PermissionGroups.requiredPermissions(),
                    CalendarPermissionCallback(permissionResult)
                )
            } else {
                permissionResult(true)
            }
        }

        /**
         * 读取配置项（sign 指定配置文件，keyPath 以 / 分隔逐级取值）
         */
        fun getAppConfig(arguments: FastJsonObject?): String {
            // Reads a value from a JSON config file selected by sign; the answer is always a JSON
            // object string of the form {"result": value}.
            LogUtils.d("CommonMethods", "hmasGetAppConfig------》${arguments?.toJSONString()}")
            if (arguments != null) {
                // A ".json" suffix is removed so "home.json" and "home" both read
                // configs/home.json; without a sign the main config is used.
                val sign = if (arguments.containsKey("sign")) {
                    arguments.getString("sign").replace(".json", "")
                } else {
                    "main"
                }
                try {
                    // Errors from reading or parsing the config are caught below and lead to the
                    // null result.
                    val configJson = readConfig(sign)
                    var map = JsonUtils.fromJson(configJson, Map::class.java)
                    if (arguments.containsKey("keyPath")) {
                        val keyPath = arguments.getString("keyPath")
                        val keys = keyPath.split("/")
                        var result: Any? = null
                        // Walks the keys in order, moving into a nested map whenever the value is
                        // one, and keeps the value of the last key. Example: config {"a":{"b":1}}
                        // with keyPath "a/b" descends into {"b":1} at "a" and returns
                        // {"result":1}. If a middle value is not a map, the next key is looked up
                        // in the same map again.
                        for (i in keys.indices) {
                            val value = map[keys[i]]
                            if (value is Map<*, *>) {
                                map = value
                            }
                            if (i == keys.size - 1) {
                                result = value
                            }
                        }
                        LogUtils.d("CommonMethods", "hmasGetAppConfig------》$result")
                        return JsonUtils.toJson(mapOf("result" to result))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reached when arguments are null, when no keyPath is given, or when any exception was
            // caught; all of these give {"result":null}.
            return JsonUtils.toJson(mapOf("result" to null))
        }

        /**
         * 获取获取图片路径
         * @param resourceName 图片文件名
         */
        fun getNativeImagePath(resourceName: String): String {
            // Resolves an image file path in order: the saved template config folder, then the
            // global image folder, then a copy made into the global folder from a drawable or from
            // assets.
            LogUtils.d("CommonMethods", "getNativeImage: $resourceName")

            // 获取必要的路径和目录
            val sdk = AppConfigManager
            val global = sdk.getGlobalImageDir()
            // The images/global folder under the saved current_config_path is checked first, but
            // only when that saved path is not empty.
            val savedTemplateConfigPath = sdk.getSavedString("current_config_path")

            // 构建完整文件路径
            val imageFilePath = savedTemplateConfigPath + File.separator + "images" + File.separator + "global" + File.separator + resourceName

            // 优先检查远程配置图片是否存在
            if (savedTemplateConfigPath.isNotEmpty() && FileUtils.exists(imageFilePath)) {
                LogUtils.d("CommonMethods", "getNativeImage from remote config: $imageFilePath")
                return imageFilePath
            }

            // 检查本地图片是否存在
            var path = global + File.separator + resourceName
            // A file already in the global image folder is returned without copying anything.
            if (FileUtils.exists(path)) {
                LogUtils.d("CommonMethods", "getNativeImage from file: $path")
                return path
            }

            // 尝试从打包文件中复制资源
            val lastPath = resourceName.split(".")
            // The drawable lookup uses the name up to the first dot; for example "logo.png" looks
            // for the drawable logo and "a.b.png" for the drawable a.
            val sourceName = lastPath[0]
            val application = BaseApplication.getInstance()

            // Assets under global/ are tried only when the drawable copy fails; both copy into the
            // global folder under the full resourceName.
            if (FileUtils.copyFromDrawable(application, sourceName, global, resourceName)) {
                LogUtils.d("CommonMethods", "从drawable获取")
            } else if (FileUtils.copyFromAssets(application, "global${File.separator}${resourceName}", global, resourceName)) {
                LogUtils.d("CommonMethods", "从Assets获取")
            }

            LogUtils.d("CommonMethods", "最终资源路径为: $path")

            // The global folder path is returned whether or not a copy succeeded, so the file may
            // not exist; callers that need the image must handle that.
            return path

        }

        /**
         * 根据资源引索获取bitmap
         */
        fun loadGlobalBitmap(resourceName: String): Bitmap? {
            // Decodes an image straight from the assets global folder without copying it to
            // storage.
            val assetManager = BaseApplication.getInstance().assets
            // The folder listing is checked first, and an exception while listing counts as not
            // found, so a missing name or listing failure returns null.
            return if (try {
                    (assetManager.list("global")?.toList()?.find { it == resourceName } != null)
                } catch (e: Exception) {
                    false
                }) {
                try {
                    val inputStream =
                        assetManager.open("global${File.separator}$resourceName")
                    // Any error while opening or decoding also yields null, so callers must handle
                    // a null bitmap.
                    BitmapFactory.decodeStream(inputStream)
                } catch (e: Exception) {
                    null
                }
            } else null
        }

        /**
         * 获取app信息
         */
        fun getAppInfoJson(): String {
            // Collects device and app details for the Flutter side; when the main config has no
            // basicInfo the map stays empty and is serialized as it is.
            val result = mutableMapOf<String, Any?>()
            val config = AppConfigManager.getMainJsonModel()
            // Every field is filled only inside this block, so app id, version, token and language
            // all depend on basicInfo being present.
            config?.basicInfo?.let {
                result["appid"] = it.appId
                result["system"] = SystemUtils.getSystemVersion()
                result["program_type"] = "Android"
                result["device_token"] =
                    DeviceUtils.getDeviceToken(BaseApplication.getInstance())
                result["program_version"] = it.appVersion
                result["program_name"] = it.appName
                result["companyid"] = it.companyId
                result["deviceInfo"] = DeviceInfo(Build.VERSION.SDK_INT.toString())
                // 1 means the system is in dark mode, 0 means it is not.
                result["systemThemeStyle"] =
                    if (DeviceUtils.isDarkMode(BaseApplication.getInstance()))
                        1
                    else
                        0
                // The status bar height is converted from pixels to dp and sent as a string.
                result["appStatusBarHeight"] =
                    ScreenUtils.px2dp(
                        BaseApplication.getInstance(),
                        ScreenUtils.getStatusBarHeight(
                            BaseApplication.getInstance()
                        )
                    ).toString()
                // Uses the same resolution as getCurrentCommonSign, so it can be "" when no
                // language entry matches.
                result["currentLanguage"] = getCurrentCommonSign() // 当前多语言标识
            }
            return JsonUtils.toJson(result)
        }

        /**
         * 分享任务上报
         */
        fun reportShareTask() {
            // Nothing is reported for users without a stored token.
            if (getToken().isEmpty()) {
                return
            }
            val sdk = AppConfigManager
            var url: String? = null
            var method: String? = null
            val api = sdk.getMainJsonModel()?.api
            if (api != null) {
                // The taskTrigger member of the config's api block is parsed into an Api model;
                // its host and path become the URL and its method the HTTP method.
                val taskTriggerJson = JsonUtils.getMember(api, "taskTrigger") as JsonObject?
                val apiX = taskTriggerJson?.let { JsonUtils.fromJsonTree(it, Api::class.java).api }
                if (apiX != null) {
                    url = DeviceUtils.buildUrl(apiX.host, apiX.path)
                    method = apiX.method
                }
            }
            // The share task key comes from the config's taskTrigger section and is sent as
            // task_key.
            val taskKey = sdk.getMainJsonModel()?.taskTrigger?.share
            // No request is made unless api.taskTrigger provides an address. The method defaults
            // to POST; the answer's notice is toasted and a failure is logged.
            if (url != null) {
                // The timestamp is in whole seconds: for example 12345678 ms becomes "12345".
                HttpRequest.request(
                    url,
                    method ?: "POST",
                    mapOf(
                        "task_key" to taskKey.toString(),
                        "timestamp" to (System.currentTimeMillis() / 1000).toString()
                    ),
                    TaskTriggerModel::class.java,
                    TaskTriggerResultHandler,
                    ShareTaskErrorLogger
                )
            }
        }

        /**
         * 保存userinfo信息通用方法
         */
        fun saveUserInfo(data: String) {
            // Stores the raw string as given; getUserInfo reads it back and adds the token fields.
            SpUtils.putString("flutter.hmas_userInfo", data)
        }

        /**
         * 获取userInfo信息通用方法
         */
        fun getUserInfo(): String {
            // Returns the stored user JSON with the current token added under both
            // Member-User-Authorization and userTokenKey; an empty stored value is returned
            // unchanged.
            var userInfoJson = SpUtils.getString("flutter.hmas_userInfo")
            val jsonObject = JSONObject()
            if (!userInfoJson.isNullOrEmpty()) {
                // A stored value that is not a JSON object makes this throw JSONException to the
                // caller.
                val jo = JSONObject(userInfoJson)
                val token = getToken()
                jo.put("Member-User-Authorization", token)
                jo.put("userTokenKey", token)
                // Only the returned string carries the token fields; the stored preference is not
                // rewritten.
                userInfoJson = jo.toString()
            }
            return userInfoJson
        }

        /**
         * 获取token信息
         */
        fun getToken(): String {
            // Read by reportShareTask and getUserInfo; an empty token stops the share report.
            return SpUtils.getString("flutter.hmas_token")
        }

        /**
         * 取消收藏
         */
        fun cancelCollect(arguments: String, success: Function1<Any, Unit>) {
            // Forwards the arguments string unchanged to the Flutter method named here; success is
            // invoked with whatever Flutter replies, and the same pattern holds for the like and
            // collect calls below.
            FlutterBridge.invokeMethod("hmasCancelCollect", arguments, success)
        }

        /**
         * 取消点赞
         */
        fun cancelLikes(arguments: String, success: Function1<Any, Unit>) {
            FlutterBridge.invokeMethod("hmasCancelLikes", arguments, success)
        }

        /**
         * 收藏
         */
        fun collect(arguments: String, success: Function1<Any, Unit>) {
            FlutterBridge.invokeMethod("hmasCollect", arguments, success)
        }

        /**
         * 点赞
         */
        fun likes(arguments: String, success: Function1<Any, Unit>) {
            FlutterBridge.invokeMethod("hmasLikes", arguments, success)
        }

        /**
         * 扫描二维码，结果通过 result 回调
         */
        fun scanQrCode(result: (String) -> Unit) {
            LogUtils.d("CommonMethods", "getScanQRCode")
            // The callback is registered before navigation so the scan page can deliver its result
            // to it.
            QrScanner.setCallback(result)
            val currentActivity = AppRuntime.instance().currentActivity()
            // Opens the scan page through ARouter from the current activity.
            ARouter.getInstance().build("/scan/ScanStyle1").navigation(currentActivity)
        }

        /**
         * 添加日程提醒
         * @param context 上下文
         * @param title 标题
         * @param desc 详情
         * @param userName 提醒人
         * @param startTime 开始时间
         * @param endTime 结束时间
         */
        fun addCalendarReminder(context: Context, title: String, desc: String, userName: String, startTime: String, endTime: String): Boolean {
           // Returns false when CalendarManager has no service registered, otherwise whatever the
           // service's addReminder reports.
           return  CalendarManager.getService()?.addReminder(
               context,
               CalendarEvent(
                   title = title,
                   desc = desc,
                   userName = userName,
                   startTime = startTime,
                   endTime = endTime
               )
           ) ?: false
        }

        /**
         * 添加日程
         * @param context 上下文
         * @param title 标题
         * @param desc 详情
         * @param userName 提醒人
         * @param startTime 开始时间
         * @param endTime 结束时间
         */
        fun addCalendarEvent(
            context: Context,
            title: String,
            desc: String,
            userName: String,
            startTime: String,
            endTime: String
        ): Boolean {
            // Same as addCalendarReminder but calls addEvent, so the false return also covers a
            // missing calendar service.
            return CalendarManager.getService()?.addEvent(
                context,
                CalendarEvent(
                    title = title,
                    desc = desc,
                    userName = userName,
                    startTime = startTime,
                    endTime = endTime
                )
            ) ?:false
        }

        /**
         * 添加日程（无提醒人和结束时间）
         * @param context 上下文
         * @param title 标题
         * @param desc 详情
         * @param startTime 开始时间
         */
        fun addCalendarEventSimple(
            context: Context,
            title: String,
            desc: String,
            startTime: String
        ): Boolean {
            // Passes only title, description and start time; false when no calendar service is
            // available.
            return CalendarManager.getService()?.addSimpleEvent(
                context,
                title,
                desc,
                startTime
            ) ?:false
        }

        /**
         * 原生导航选择弹窗
         * @param params
         */
        fun showNavigationPopup(context: Context, params: JSONObject) {
            // 加载布局
            val inflater = LayoutInflater.from(context)
            // Inflated with no parent; the PopupWindow below fills the screen with MATCH_PARENT in
            // both directions.
            val popupView = inflater.inflate(ArchR.layout.popview_select_navigation, null)

            // 创建 PopupWindow
            val popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )


            // 设置按钮的点击监听器
            val manageMainBtn = popupView.findViewById<View>(ArchR.id.mod_wisdom_rl_manage_main)
            // Tapping this view only closes the popup, with no navigation.
            manageMainBtn.setOnClickListener {
                // 处理按钮点击事件
                popupWindow.dismiss()
            }


            val cancelBtn = popupView.findViewById<View>(ArchR.id.manage_button_cancel)
            cancelBtn.setOnClickListener {
                // 处理取消按钮点击事件
                popupWindow.dismiss()
            }

            // This view's text is replaced with the first map option and its click opens
            // navigateAmap with the same params.
            val amapNavigationTv = popupView.findViewById<TextView>(ArchR.id.mod_map_tv_amend_site)
            amapNavigationTv.text = ResUtils.getString(R.string.hmas_amap_navigation)
            amapNavigationTv.setOnClickListener {
                navigateAmap(context, params)
            }


            val baiduNavigationTv =
                popupView.findViewById<TextView>(ArchR.id.mod_map_tv_delete_site)
            // The third item in the layout is hidden so only two map choices and cancel remain.
            val unSetRemarkTv =
                popupView.findViewById<View>(ArchR.id.mod_map_tv_set_remark_name)
            // 隐藏备注按钮
            unSetRemarkTv.visibility = View.GONE;
            // The second item is reused as the other map option and calls navigateBaiduMap.
            baiduNavigationTv.text = ResUtils.getString(R.string.hmas_baidu_navigation)
            baiduNavigationTv.setOnClickListener {
                navigateBaiduMap(context, params)
            }
            // 在屏幕底部显示 PopupWindow
            popupWindow.showAtLocation((context as Activity).getCurrentFocus(), Gravity.BOTTOM, 0, 0)
        }

        // MARK: 百度地图导航
        /**
         * @param params 包含的参数: sLatitude、sLongitude、eLatitude、eLongitude
         */

        fun navigateBaiduMap(context: Context, params: JSONObject) {
            // Navigation is attempted only when this package is installed; otherwise a toast asks
            // the user to install it.
            val packageName = "com.baidu.BaiduMap"
            if (!isPackageInstalled(context, packageName)) {
                ToastUtil.show(R.string.hmas_please_install_baidu_map_client_first)
                return
            }
            val sLatitude = params.optString("sLatitude")
            val sLongitude = params.optString("sLongitude")
            val eLatitude = params.optString("eLatitude")
            val eLongitude = params.optString("eLongitude")    // 构造百度地图导航的 URL
            val url = StringBuffer("baidumap://map/navi?")
            url.append("location=").append(eLatitude).append(",").append(eLongitude)
            url.append("&type=TIME")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            // setPackage restricts the intent to that one app so no chooser appears.
            intent.setPackage(packageName)
            context.startActivity(intent)
        }

        // MARK: 高德地图导航
        /**
         * @param params 包含的参数: eLatitude、eLongitude
         */

        fun navigateAmap(context: Context, params: JSONObject) {
            // Installation is checked first, as in navigateBaiduMap, with a toast when missing.
            val packageName = "com.autonavi.minimap"
            if (!isPackageInstalled(context, packageName)) {
                ToastUtil.show(R.string.hmas_please_install_amap_client_first)
                return
            }
            val uLatitude = params.optString("eLatitude")
            val uLongitude = params.optString("eLongitude")
            val lon = uLongitude.toDouble()
            val lat = uLatitude.toDouble()
            // The end point is run through convertBdToGcj before it goes into the URI.
            val locationEstimate = convertBdToGcj(lon, lat)
            // 计算 lat,lng 对象
            val clat = locationEstimate["lat"].toString()
            val clng = locationEstimate["lon"].toString()
            // 构造高德地图导航的 URL
            val url = StringBuffer("androidamap://")
            url.append("navi?sourceApplication=") // 该字段用于第三方调用导航
                .append("demo_app")
                .append("&lat=")
                .append(clat)
                .append("&lon=")
                .append(clng)
                .append("&dev=")
                .append(1)
                .append("&style=")
                .append(0)
            // 将功能Scheme以URL的方式传入Intent，并启动
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setPackage(packageName)
            context.startActivity(intent)
        }

        /**
         * 转成高德地图
         * @param bd_lon
         * @param bd_lat
         */

        fun convertBdToGcj(bd_lon: Double, bd_lat: Double): Map<String, Double> {
            // Subtracts fixed offsets from both coordinates, takes the radius and angle of the
            // result, adjusts each with a small sine or cosine term and converts back to x and y.
            // Example: input (0.0065, 0.006) gives x=y=0, so z=0 and the map holds lon 0.0 and lat
            // 0.0.
            val x_pi = PI * 3000.0 / 180.0
            val x = bd_lon - 0.0065
            val y = bd_lat - 0.006
            val z = sqrt(x * x + y * y) - 0.00002 * sin(y * x_pi)
            val theta = atan2(y, x) - 0.000003 * cos(x * x_pi)
            val gg_lon = z * cos(theta)
            val gg_lat = z * sin(theta)
            val map = HashMap<String, Double>()
            map["lon"] = gg_lon
            map["lat"] = gg_lat

            return map
        }

        /**
         * 判断app是否安装
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            // Scans the whole installed package list and matches the exact package name.
            val packageManager = context.packageManager
            val packageInfoList = packageManager.getInstalledPackages(0)
            return packageInfoList.any { packageInfo ->
                packageInfo.packageName == packageName
            }
        }

        /**
         * 文件转 Base64 字符串
         */
        fun encodeFileToBase64(path: String): String {
            // Reads the whole file into one buffer sized by file.length(); any exception, such as
            // a missing file, is printed and gives "".
            var file: File? = null
            try {
                file = File(path)
                val inputStream = FileInputStream(file)
                val buffer = ByteArray(file.length().toInt())
                inputStream.read(buffer)
                inputStream.close()
                // Base64.DEFAULT inserts line breaks into long output, so the string can contain
                // newlines.
                return Base64.encodeToString(buffer, Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

        /**
         * Audio Action Report
         */
        fun reportAudioAction(arguments: String, success: Function1<Any, Unit>) {
            // Only logs and forwards; success receives the Flutter reply.
            LogUtils.d("CommonMethods", "audioActionReport")
            FlutterBridge.invokeMethod(
                "audioActionReport",
                arguments,
                success
            )
        }

        /**
         * 向 Flutter 发送网页参数
         */
        fun sendWebParamsToFlutter(arguments: String, success: Function1<Any, Unit>) {
            LogUtils.d("CommonMethods", "sendNewWebParamsToFlutter")
            FlutterBridge.invokeMethod(
                "audioActionReport",
                arguments,
                success
            )
        }

        /**
         * 更新用户
         */
        fun sendUpdateUserInfo(arguments: String, success: Function1<Any, Unit>) {
            // Forwards the arguments unchanged to the updateUserInfo method on the Flutter side.
            LogUtils.d("CommonMethods", "updateUserInfo")
            FlutterBridge.invokeMethod(
                "updateUserInfo",
                arguments,
                success
            )
        }

        /**
         * 浏览记录统计
         */
        fun recordBrowserHistory(outLink: String, contentId: String, moduleId: String, map: Map<String, String>?) {
            // Fields are added in order: id, outlink and module_id, then the optional map, then
            // the query parameters of outLink, so later sources overwrite earlier keys. Example:
            // outLink "page?id=9" with contentId "5" sends id "9".
            var params: MutableMap<String, Any> = mutableMapOf()
            val dic = RouteHelper.getQueryParams(outLink)
            params["id"] = contentId
            params["outlink"] = outLink
            params["module_id"] = moduleId
            map?.let {
                params.putAll(it)
            }
            params.putAll(dic)
            LogUtils.d("CommonMethods", JsonUtils.toJson(params))
            FlutterBridge.invokeMethod(
                "browserHistory",
                JsonUtils.toJson(params),
                ConsumeUnitAction
            )
        }

        /**
         * webview获取视频列表（不检查权限）
         */
        suspend fun fetchRecordsAsync(): String {
            // Opens the gallery for exactly one video without a permission check;
            // VideoListJsonCallback resumes the suspended call with its result string.
            val result = suspendCoroutine<String> { continuation ->
                PictureSelector.create(AppRuntime.instance().currentActivity()).openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1).setMinSelectNum(1)
                    .forResult(VideoListJsonCallback(continuation))
            }
            return result
        }

        /**
         * 申请图片存储权限
         */
        suspend fun requestImageStoragePermission(): Boolean {
            // Returns true at once when the image permissions are already held, with no prompt.
            val currentActivity = AppRuntime.instance().currentActivity()
            val permissions = PermissionGroups.imagePermissions()
            return if (PermissionGroups.hasPermissions(currentActivity, permissions)) {
                true
            } else {
                // Otherwise suspends until the user answers; the rationale step continues
                // immediately, and only full grant gives true.
                suspendCoroutine { continuation ->
                    UtilCodePermissionUtils.permission(*permissions)
                        .rationale { _, shouldRequest -> shouldRequest.again(true) }
                        .callback { isAllGranted, _, _, _ -> continuation.resume(isAllGranted) }.request()
                }
            }
        }

        /**
         * webview获取视频列表
         */
        suspend fun fetchVideoRecordsWithPermission(): String {
            // 检查视频读取权限
            if (!PermissionGroups.hasPermissions(AppRuntime.instance().currentActivity(), PermissionGroups.videoPermissions())) {
                // 没有权限时尝试请求
                PermissionUtils.requestPermissions(
                    AppRuntime.instance().currentActivity(),
                    PermissionGroups.videoPermissions(),
                    ChooseVideoPermissionCallback()
                )
                // The sentinel is returned right away while the permission request is still open,
                // so callers must retry after the user grants; ChooseVideoPermissionCallback
                // receives the grant result.
                return "no permission"
            }
            // 有权限直接获取视频数据
            val result = suspendCoroutine<String> { continuation ->
                PictureSelector.create(AppRuntime.instance().currentActivity()).openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1).setMinSelectNum(1)
                    .forResult(VideoResultStreamCallback(continuation))
            }
            // Reached only with video permission held; the value is whatever
            // VideoResultStreamCallback resumes with.
            return result
        }

        /**
         * webview选择图片（无权限诉求，需要先申请）
         */
        suspend fun fetchRecordsWithPermission(count: Int): String {
            // 检查图片读取权限
            if (!PermissionGroups.hasPermissions(AppRuntime.instance().currentActivity(), PermissionGroups.imagePermissions())) {
                // 没有权限时尝试请求
                PermissionUtils.requestPermissions(
                    AppRuntime.instance().currentActivity(),
                    PermissionGroups.imagePermissions(),
                    ChooseImagePermissionCallback(count)
                )
                // Like the video case, this returns the sentinel without waiting. The grant result
                // goes to ChooseImagePermissionCallback(count).
                return "no access permission"
            }
            // 有权限直接获取图片数据
            val result = suspendCoroutine<String> { continuation ->
                val creator = PictureSelector.create(AppRuntime.instance().currentActivity())
                // count is the upper bound and one is the lower bound, so count 3 allows one to
                // three images.
                creator.openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(count)
                    .setMinSelectNum(1)
                    .forResult(ImageListJsonCallback(continuation))
            }
            // The JSON string produced by ImageListJsonCallback from the picked images.
            return result
        }

        /**
         * webview选择图片（有权限诉求，不需要先申请）
         */
        suspend fun fetchRecords(count: Int): String {
            // No permission check is made here; callers must hold image permission already, for
            // example through requestImageStoragePermission.
            val result = suspendCoroutine<String> { continuation ->
                val creator = PictureSelector.create(AppRuntime.instance().currentActivity())
                // Same picker setup as fetchRecordsWithPermission, but the result is built by
                // ImageListJsonCopyCallback.
                creator.openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(count)
                    .setMinSelectNum(1)
                    .forResult(ImageListJsonCopyCallback(continuation))
            }
            return result
        }

        /**
         * 扫描二维码
         */
        fun goToNativeScan() {
            LogUtils.d("CommonMethods", "goToNativeScan")
            val activity = AppRuntime.instance().currentActivity()
            // Opens the same scan route as scanQrCode but registers no callback with QrScanner.
            ARouter.getInstance().build("/scan/ScanStyle1").navigation(activity)
        }

        /**
         * 解析二维码
         */
        fun decodeQr(bitmap: Bitmap, onResult: (String) -> Unit) {
            LogUtils.d("CommonMethods", "decodeQR")
            // Decoding is done by QRUtil.decodeQrAsync, which hands its result string to onResult.
            QRUtil.decodeQrAsync(bitmap, onResult)
        }

        /**
         * 路由跳转
         */
        fun  openRoute(route: String) {

            // The route string is passed as is to NavigationHelper together with the current
            // activity.
            val currentActivity = AppRuntime.instance().currentActivity()
            NavigationHelper.open(route,currentActivity)
        }

        /**
         * 根据name获取字体文件
         */
        fun getFontPath(fontName: String): String {
            // Same resolution order as getNativeImagePath: an existing file in the font folder,
            // else a copy from a drawable named by the part before the first dot, else a copy from
            // assets font/<fontName>.
            val path = AppConfigManager.getFontDir()
            var destinationPath = path + File.separator + fontName
            val tool = FileUtils
            if (tool.exists(destinationPath)) {

                return destinationPath
            }
            val normalfontName = fontName.split(".")[0]
            val application = BaseApplication.getInstance()
            // The empty branch means a successful drawable copy needs nothing more; only its
            // failure falls through to the assets copy.
            if (tool.copyFromDrawable(application, normalfontName, path, fontName)) {

            } else {
                tool.copyFromAssets(
                    application,
                    "font${File.separator}${fontName}",
                    path,
                    fontName
                )
            }
            // The font folder path is returned whether or not a copy succeeded.
            return destinationPath
        }

        /**
         * 根据key获取字体名称
         */
        fun getFontFamilyName(key: String): String {
            // Looks key up in the config's fontList object and returns its string value, or ""
            // when the config, the list or the key is missing; a value that is not a plain string
            // makes asString throw.
            var fontFamily = ""
            val mainJsonModel = AppConfigManager.getMainJsonModel()
            if (mainJsonModel != null) {
                val list = mainJsonModel.fontList
                if (list != null) {
                    // 查找是否存在fonts的key
                    if (list.has(key)) {
                        val name = list.get(key).asString
                        fontFamily = name
                    }
                }
            }

            return fontFamily
        }

        /**
         * 检测当前版本
         * @param activity  上下文
         * @param onNext 成功回调
         * @param onError 失败回调
         */
        fun checkVersion(activity: Activity, onNext: (Boolean) -> Unit = IgnoreBooleanHandler, onError: (Throwable) -> Unit = IgnoreThrowableHandler) {
            // VersionUpdateHandler receives the version answer along with the activity and onNext;
            // with the defaults, both success and failure are ignored.
            val callback = VersionUpdateHandler(activity, onNext)
            HttpRequest.checkVersion(callback, VersionUpdateErrorHandler(onError))
        }

        /**
         * 首页打开后的检查：版本更新
         */
        fun onHomeReady(activity: Activity) {
            // Runs the version check with the default handlers, so nothing is reported back to the
            // home page.
            checkVersion(activity)
        }

        /**
         * 显示更新弹窗
         * @param activity  上下文
         * @param result 需要更新的版本信息相关数据
         */
        fun showUpdateDialog(activity: Activity, result: VersionResult) {
            // Builds the update dialog from a data-bound layout showing the fields of result.
            val dialog = Dialog(activity, ArchR.style.NoBackgroundDialog)
            val bind = DataBindingUtil.inflate<DialogVersionUpdateBinding>(
                LayoutInflater.from(activity),
                ArchR.layout.dialog_version_update, null, false
            )
            bind.setVersionResult(result)
            // Only the exact upgrade_mode "force" counts as forced; null or any other value allows
            // closing.
            val isForceUp =
                (result.upgrade_mode != null && result.upgrade_mode == "force")
            // In forced mode the close button is hidden, so the update button is the only control.
            ViewUtils.setGone(bind.close, isForceUp)
            dialog.setCanceledOnTouchOutside(false)
            // Returning true consumes the back key, which blocks dismissal only in forced mode;
            // other keys and normal mode are handled as usual.
            dialog.setOnKeyListener { dialog1, keyCode, keyEvent ->
                if (isForceUp && keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else {
                    false
                }
            }
            // requestWindowFeature must run before setContentView below, because Android rejects
            // window features once content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setWindowAnimations(ArchR.style.AdvertisementAnimate)
            bind.close.setOnClickListener { view: View? -> dialog.dismiss() }
            // The download URL opens in an external viewer; in forced mode the dialog stays open
            // afterwards so the app cannot be used until updated.
            bind.update.setOnClickListener { v: View? ->
                if (result.download_url != null) {
                    val uri = Uri.parse(result.download_url)
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                if (!isForceUp) {
                    dialog.dismiss()
                }
            }
            dialog.setContentView(bind.root)
            // Showing a dialog over a finishing activity would fail, so it is shown only while the
            // activity is alive.
            if (!activity.isFinishing) {
                dialog.show()
            }
        }

        /**
         * 清理缓存
         */
        @SuppressLint("CheckResult")
        fun  clearCacheAndNotify(onNext: Function1<String, Unit>) {
            // Wraps clearCache so the file work runs on the io scheduler and the message is
            // handled on the main thread.
            val clearCacheObservable = Observable.create<String> {
                emitter -> clearCache(emitter)
            }
            // The returned disposable is not kept, so the work cannot be cancelled and ends after
            // its single emission.
            clearCacheObservable.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { title ->
                        run {
                            // notifyCacheCleared logs the message and gives the caller "0M" as the
                            // new cache size.
                            notifyCacheCleared(onNext, title)
                        }
                    }
                )

        }

        /**
         * 计算缓存
         */
        @SuppressLint("CheckResult")
        fun  fetchCacheSize(onNext: Function1<String, Unit>) {
            // Same threading as clearCacheAndNotify, wrapping computeCacheSize.
            val cacheSizeObservable = Observable.create<String> {
                emitter -> computeCacheSize(emitter)
            }
            cacheSizeObservable.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { title ->
                        run {
                            // The size text, or the error message if computing it failed, is
                            // passed to the caller unchanged.
                            onCacheSizeResult(onNext, title)
                        }
                    }
                )
        }

        /**
         * Whatever clearCache reported, the callback receives "0M" and the message is only logged.
         */
        fun notifyCacheCleared(
            next: Function1<String, Unit>,
            title: String
        ) {
            val size = "0M"
            onNext(size, next)
            LogUtils.d("CommonMethods", title)
        }
        /**
         * Passes the size text through to the callback and logs it.
         */
        fun onCacheSizeResult(
            next: Function1<String, Unit>,
            title: String
        ) {
            onNext(title, next)
            LogUtils.d("CommonMethods", title)
        }
        /**
         * Runs on the io scheduler and emits either the formatted size from DeviceUtils or a
         * localized error message, never an error signal.
         */
        fun computeCacheSize(emitter: ObservableEmitter<String>) {
            try {
                val size = DeviceUtils.getCacheSize(BaseApplication.getInstance())
                emitter.onNext(size)
            } catch (e: Exception) {
                emitter.onNext(ResUtils.getString(R.string.hmas_get_cache_size_exception))
            }
        }

        /**
         * Shared by both cache callbacks so the result is delivered in one place.
         */
        private fun onNext(title: String, next: Function1<String, Unit>) {
            next(title)
        }

        /**
         * 将字体缩放重置为 1
         * @param res 程序资源
         */
        fun resetFontScale(res: Resources) {
            // Changes the configuration object owned by res and applies it, so text in views using
            // these resources ignores the system font size.
            val configuration = res.configuration;
            // Above API level M the configuration is applied even when the scale is already 1; at
            // M and below it is applied only when the scale changed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (configuration.fontScale != 1f) {
                    configuration.fontScale = 1f;
                }
                res.updateConfiguration(configuration, res.displayMetrics);
            } else {
                if (configuration.fontScale != 1f) {
                    configuration.fontScale = 1f;
                    res.updateConfiguration(configuration, res.displayMetrics);
                }
            }
        }

        /**
         * 分享
         * @param arguments 数据
         * @param onSuccess 成功回调
         * @param onFail 失败回调
         */
        fun shareContent(activity: Activity, arguments: Map<String, String>, onSuccess: () -> Unit, onFail: Function1<Throwable,Unit> ) {
            // 将字符串 platform 映射到 SharePlatform 枚举值
            SharePlatform.parse(arguments["shareType"])
            // Share data is built on a worker thread, and ShareLaunchAction then starts the share
            // with onFail for errors and onSuccess when the share finishes.
            requestShareInfo(activity, arguments, ShareLaunchAction(activity, onFail, onSuccess))
       }

        /**
         * 分享信息获取（在子线程中执行）
         * @param map 分享数据
         * @param callback 回调
         */
        fun requestShareInfo(
            activity: Activity,
            map: Map<String, String>,
            callback: (ShareModel) -> Unit
        ) {
            // The thread starts at once; ShareParamsBuilder calls callback on that same worker
            // thread, not on the main thread.
            thread(block = ShareParamsBuilder(map, activity, callback))
        }

        /**
         * 保存图片，url 为网络地址时先下载
         */
        fun saveImage(data: String, context: Context, showTip: Boolean = true, callback: (Boolean) -> Unit) {
            try {
                // data must be a JSON object with a url field; a string that is not JSON calls
                // callback(false).
                val jsonObject = JSONObject(data)
                // Without a url field the method returns and callback is not invoked.
                if (!jsonObject.has("url")) {
                    return
                }
                val url = jsonObject.optString("url")
                var bitmap: Bitmap? = null
                // URLs starting with http are downloaded first; any other value is handed to
                // BitmapUtils.decode.
                if (url.startsWith("http")) {
                    val saveDir = AppConfigManager.getImageSaveDir()
                    // The current time in milliseconds makes each downloaded file name distinct.
                    val fileName = "SaveImage_${System.currentTimeMillis()}"
                    // isSync is true so the download and the decode in its result lambda finish
                    // before the bitmap is read below.
                    DownloadManager.download(
                        DownloadRequest(url, isSync = true),
                        DownloadRequestConfig(
                            File::class.java,
                            FileConverter(saveDir, fileName),
                            { file: File -> bitmap = BitmapFactory.decodeFile(file.absolutePath) },
                            dir = saveDir,
                            fileName = fileName
                        ),
                        DownloadSource.Network
                    )
                } else {
                    bitmap = BitmapUtils.decode(url)
                }
                // The let block returns Unit only when a bitmap exists, so a null result means
                // nothing could be decoded.
                val result = bitmap?.let {
                    try {
                        // The save reports through BooleanCallbackAdapter; an exception while
                        // saving reports false instead.
                        FileUtils.saveBitmapToAlbum(context, it, showTip, BooleanCallbackAdapter(callback))
                    } catch (e: Exception) {
                        callback(false)
                    }
                    Unit
                }
                if (result == null) {
                    // A failed download or decode reports false.
                    callback(false)
                }
            } catch (e: JSONException) {
                callback(false)
            }
        }

        /**
         * 申请录音权限
         */
        fun requestRecordPermission(activity: Activity, callback: (String) -> Unit) {
            // Requests the MICROPHONE group only when the microphone permissions are missing, with
            // a recording rationale dialog when utilcode asks for one.
            if (!PermissionGroups.hasPermissions(activity, PermissionGroups.microphonePermissions())) {
                UtilCodePermissionUtils.permission("MICROPHONE").rationale { shouldActivity, shouldRequest ->
                        showRecordingPermissionRationale(shouldActivity, emptyList(), shouldRequest)
                    }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        onMicrophonePermissionResult(callback, isAllGranted, granted, deniedForever, denied)
                    }.request()
            } else {
                // The callback receives the text "true", not a boolean, and the location client is
                // then stopped, the same as after a fresh grant.
                callback("true")
                startLocatingStop()
            }
        }

        // MARK: 拍照
        // deviceFront 为 "1" 时使用前置相机
        suspend fun takePhoto( deviceFront: String): String {
            // Checks CAMERA first; without it a request is started and the method returns at once.
            val currentActivity = AppRuntime.instance().currentActivity()
            // 检查CAMERA权限
            if (!PermissionGroups.hasPermissions(currentActivity, arrayOf(Manifest.permission.CAMERA))){
                UtilCodePermissionUtils.permission("CAMERA")
                    .rationale { shouldActivity, shouldRequest ->
                        showCameraPermissionRationale(shouldActivity, emptyList(), shouldRequest)
                    }
                    .callback { isAllGranted, granted, deniedForever, denied ->
                        onCameraPermissionResult(isAllGranted, granted, deniedForever, denied)
                    }.request()
                 // The request runs in the background, so this call reports "false" even if the
                 // user then grants; the camera opens only on a later call.
                 return  "false"
            }
            return suspendCoroutine { continuation ->
                val creator = PictureSelector.create(AppRuntime.instance().currentActivity())
                // deviceFront "1" selects the front camera and any other value the default;
                // ImagePickCallback resumes with the photo JSON or "".
                creator.openCamera(SelectMimeType.ofImage()).isCameraAroundState(deviceFront == "1").forResult(ImagePickCallback(continuation))
            }
        }
        // MARK: 获取GPS
        suspend fun getLastLocation() : String {
            // Resumes with "{}" when no location provider is registered; otherwise
            // LocationJsonWriter resumes it with the provider's result.
            return suspendCoroutine { continuation ->
                val currentLocationProvider = LocationHolder.getProvider()
                if (currentLocationProvider == null) {
                    continuation.resume("{}")
                    return@suspendCoroutine
                }
                LocationHolder.getProvider()?.requestLocation(LocationJsonWriter(continuation))
            }
        }
        //MARK: 跳转应用商店
        fun openAppMarket(context: Context, pkgName: String) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, and any
                // failure, such as no store app to handle the URI, is only printed.
                val uri = "market://details?id=$pkgName"
                val appMarketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(appMarketIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dialPhone(context: Context, phoneNum: String) {
            // Adds the tel: scheme unless the caller already included it, so "123" and "tel:123"
            // open the same number.
            val dialUri =
                if (phoneNum.startsWith("tel:")) {
                    Uri.parse(phoneNum)
                } else {
                    Uri.parse("tel:$phoneNum")
                }
            val intent = Intent(Intent.ACTION_DIAL, dialUri)
            // The new-task flag lets callers pass a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Rationale shown before the PHONE request in callPhone, on the utilcode transit activity.
         */
        private fun showCallPermissionRationale(
            context: UtilsTransActivity,
            permissionNames: List<String>,
            shouldRequestCallback: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            // Agree passes true to shouldRequestCallback; cancel, back press or an outside tap
            // passes false.
            AlertDialog.Builder(context)
                .setTitle(ResUtils.getString(R.string.hmas_permission_apply))
                .setMessage(ResUtils.getString(R.string.hmas_apply_call_permissions_tip))
                .setPositiveButton(ResUtils.getString(R.string.hmas_agree)) { _, _ ->
                    shouldRequestCallback.again(true)
                }
                .setNegativeButton(ResUtils.getString(R.string.hmas_cancel)) { _, _ ->
                    shouldRequestCallback.again(false)
                }
                .setOnCancelListener { shouldRequestCallback.again(false) }
                .show()
        }

        /**
         * Dials only when every requested permission was granted; if any permission was
         * permanently denied, the app settings page is opened; a plain denial does nothing.
         */
        private fun onCallPermissionResult(
            context: Activity,
            phoneNum: String,
            isAllGranted: Boolean,
            granted: List<String>,
            deniedForever: List<String>,
            denied: List<String>
        ) {
            if (isAllGranted) {
                dialPhone(context, phoneNum)
            } else {
                if (deniedForever.isNotEmpty()) {
                    // The tag reads LocationListener although this is the call permission path;
                    // the log only marks the jump to settings.
                    LogUtils.d("LocationListener", "前往系统设置")
                    UtilCodePermissionUtils.launchAppDetailsSettings()
                }
            }
        }

        /**
         * Same dialog and button handling as showCallPermissionRationale, with the recording
         * permission message.
         */
        private fun showRecordingPermissionRationale(
            context: UtilsTransActivity,
            permissionNames: List<String>,
            shouldRequestCallback: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            AlertDialog.Builder(context)
                .setTitle(ResUtils.getString(R.string.hmas_permission_apply))
                .setMessage(ResUtils.getString(R.string.hmas_apply_recording_storage_permissions_tip))
                .setPositiveButton(ResUtils.getString(R.string.hmas_agree)) { _, _ ->
                    shouldRequestCallback.again(true)
                }
                .setNegativeButton(ResUtils.getString(R.string.hmas_cancel)) { _, _ ->
                    shouldRequestCallback.again(false)
                }
                .setOnCancelListener { shouldRequestCallback.again(false) }
                .show()
        }

        /**
         * On full grant the caller receives "true" and the location client is stopped; if any
         * permission was permanently denied the settings page opens, and the callback is not
         * invoked on denial.
         */
        private fun onMicrophonePermissionResult(
            callback: (String) -> Unit,
            isAllGranted: Boolean,
            granted: List<String>,
            deniedForever: List<String>,
            denied: List<String>
        ) {
            if (isAllGranted) {
                callback("true")
                startLocatingStop()
            } else {
                if (deniedForever.isNotEmpty()) {
                    UtilCodePermissionUtils.launchAppDetailsSettings()
                }
            }
        }

        /**
         * A grant needs no action here, because takePhoto has already returned and the camera
         * opens only on a later call; permanent denial opens the settings page.
         */
        private fun onCameraPermissionResult(
            isAllGranted: Boolean,
            granted: List<String>,
            deniedForever: List<String>,
            denied: List<String>
        ) {
            if (isAllGranted) {
            } else {
                if (deniedForever.isNotEmpty()) {
                    UtilCodePermissionUtils.launchAppDetailsSettings()
                }
            }
        }

        /**
         * Same dialog and button handling as the other rationales, with the camera permission
         * message.
         */
        private fun showCameraPermissionRationale(
            context: UtilsTransActivity,
            permissionNames: List<String>,
            shouldRequestCallback: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
        ) {
            AlertDialog.Builder(context)
                .setTitle(ResUtils.getString(R.string.hmas_permission_apply))
                .setMessage(ResUtils.getString(R.string.hmas_apply_camera_permissions_tip))
                .setPositiveButton(ResUtils.getString(R.string.hmas_agree)) { _, _ ->
                    shouldRequestCallback.again(true)
                }
                .setNegativeButton(ResUtils.getString(R.string.hmas_cancel)) { _, _ ->
                    shouldRequestCallback.again(false)
                }
                .setOnCancelListener { shouldRequestCallback.again(false) }
                .show()
        }


        /**
         * Delivers the first picked item as a JSON string with keys imagePath and imageData. Only
         * the first item of the list is used; none, or one without a path, gives an empty string.
         */
        class ImagePickCallback(
            private val continuation: Continuation<String>
        ) : OnResultCallbackListener<LocalMedia> {
            /**
             * Each path, including the JSON error path, resumes the continuation exactly once, as
             * suspendCoroutine requires.
             */
            override fun onResult(list: ArrayList<LocalMedia>?) {
                try {
                    val localMedia = list?.getOrNull(0)
                    val imagePath = localMedia?.availablePath ?: ""
                    if (imagePath.isBlank()) {
                        continuation.resume("")
                        return
                    }

                    val jsonObject = JSONObject()
                    jsonObject.put("imagePath", imagePath)
                    // If the file cannot be read, encodeFileToBase64 gives "", so imageData can be
                    // empty while imagePath is set.
                    jsonObject.put("imageData", encodeFileToBase64(imagePath))
                    continuation.resume(jsonObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                    continuation.resume("")
                }
            }

            /**
             * Cancelling resumes with "" so the suspended takePhoto call returns rather than
             * waiting forever.
             */
            override fun onCancel() {
                continuation.resume("")
            }
        }

        /**
         * A reusable rationale listener for read and write permissions, built from separate
         * listener classes rather than lambdas.
         */
        object PermissionRationaleDialog : UtilCodePermissionUtils.OnRationaleListener {
            override fun rationale(
                activity: UtilsTransActivity,
                shouldRequest: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
            ) {
                // Agreeing passes true to shouldRequest.a; cancelling, back press or an outside tap
                // passes false. Each button hands over its own listener.
                AlertDialog.Builder(activity)
                    .setTitle(ResUtils.getString(R.string.hmas_permission_apply))
                    .setMessage(ResUtils.getString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(ResUtils.getString(R.string.hmas_agree), RequestAgreeListener(shouldRequest))
                    .setNegativeButton(ResUtils.getString(R.string.hmas_cancel), RequestDenyListener(shouldRequest))
                    .setOnCancelListener { shouldRequest.again(false) }
                    .show()
            }

            /**
             * Lets the permission request go ahead when the user agrees.
             */
            class RequestAgreeListener(
                private val shouldRequest: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
            ) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    shouldRequest.again(true)
                }
            }

            /**
             * Stops the permission request when the user cancels.
             */
            class RequestDenyListener(
                private val shouldRequest: UtilCodePermissionUtils.OnRationaleListener.ShouldRequest
            ) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    shouldRequest.again(false)
                }
            }
        }

        /**
         * Adapts a utilcode permission result to a suspended Boolean: full grant gives true, and
         * everything else gives false.
         */
        class PermissionResultCallback(
            private val continuation: Continuation<Boolean>
        ) : UtilCodePermissionUtils.SingleCallback {
            override fun callback(
                allGranted: Boolean,
                granted: List<String>,
                deniedForever: List<String>,
                denied: List<String>
            ) {
                when {
                    allGranted -> {
                        continuation.resume(true)
                    }
                    // When any permission is permanently denied, the settings page is opened
                    // before resuming with false.
                    deniedForever.isNotEmpty() -> {
                        UtilCodePermissionUtils.launchAppDetailsSettings()
                        continuation.resume(false)
                    }
                    else -> continuation.resume(false)
                }
            }
        }

        /**
         * Runs on the worker thread started by requestShareInfo and builds the ShareModel from
         * string params before handing it to callback.
         */
        class ShareParamsBuilder(
            private val params: Map<String, String>,
            private val activity: Activity,
            private val callback: (ShareModel) -> Unit
        ) : () -> Unit {
            override fun invoke() {
                val shareModel = ShareModel()
                // Missing text fields leave the model's defaults untouched, since each value is
                // assigned only when present.
                shareModel.contentType = MediaType.parse(params["contentType"])
                params["shareTitle"]?.let { shareModel.title = it }
                params["shareBrief"]?.let { shareModel.description = it }
                params["shareLink"]?.let { shareModel.shareUrl = it }
                params["shareImageURL"]?.let { shareModel.shareImageURL = it }
                shareModel.shareType = SharePlatform.parse(params["shareType"])
                // The non-null assertion means SharePlatform.parse must return a platform for the
                // given shareType, or this throws on the worker thread before callback runs.
                shareModel.brand = SharePlatform.getPlatformName(shareModel.shareType!!)

                // Reads basicProperty.shareFixedImage from the main config as a string, or "" when
                // the config, the property or the key is missing.
                val fixedImageRaw = AppConfigManager.getMainJsonModel()
                    ?.basicProperty
                    ?.takeIf { it.has("shareFixedImage") }
                    ?.get("shareFixedImage")
                    ?.getAsString()
                    .orEmpty()

                // A configured fixed share image replaces the page image for non-image content
                if (fixedImageRaw.isNotEmpty() && shareModel.contentType != MediaType.Image) {
                    // With a resource root set, the fixed image is a file under images/global
                    // there; otherwise the empty path selects the assets lookup.
                    val fixedImagePath = when {
                        AppConfigManager.getResourceRootPath()?.isNotEmpty() == true -> {
                            "${AppConfigManager.getResourceRootPath()}${File.separator}images${File.separator}global${File.separator}$fixedImageRaw"
                        }
                        else -> ""
                    }

                    // Fallback order: the asset from loadGlobalBitmap or the decoded file, and if
                    // that is null, the app icon; the same bitmap becomes both thumbnail and share
                    // image.
                    val bitmap = (if (fixedImagePath.isEmpty()) {
                        loadGlobalBitmap(fixedImageRaw)
                    } else {
                        BitmapFactory.decodeFile(fixedImagePath)
                    }) ?: BitmapFactory.decodeResource(
                        activity.resources,
                        com.zenbefen.android.lib_architecture.R.mipmap.appicon
                    )
                    shareModel.thumbData = bitmap
                    shareModel.shareImage = bitmap
                } else {
                    // A local file path, when given, is decoded twice so shareImage and thumbData
                    // are separate bitmaps.
                    val shareImageAbsPath = params["shareImageAbsPath"]
                    shareImageAbsPath?.let {
                        shareModel.shareImageAbsPath = it
                        shareModel.shareImage = BitmapFactory.decodeFile(it)
                        shareModel.thumbData = BitmapFactory.decodeFile(it)
                    }

                    // In this branch shareImageType is required; a missing value throws on the
                    // worker thread before callback runs.
                    val shareImageType = params["shareImageType"]!!
                    val shareImageUrl = shareModel.shareImageURL
                    // No URL always gives the app icon; a networkURL type replaces any local
                    // image; any other type keeps what shareImageAbsPath produced.
                    when {
                        shareImageUrl.isNullOrEmpty() -> {
                            val bitmap = BitmapFactory.decodeResource(
                                activity.resources,
                                com.zenbefen.android.lib_architecture.R.mipmap.appicon
                            )
                            shareModel.thumbData = bitmap
                            shareModel.shareImage = bitmap
                        }
                        shareImageType == "networkURL" -> {
                            val bitmap: Bitmap = try {
                                if (shareImageUrl.startsWith("http")) {
                                    // Asks for a 100 by 100 thumbnail URL, then blocks on Glide's
                                    // get(), which is allowed only because this runs off the main
                                    // thread.
                                    val url = ImageUrlUtils.buildThumbnailUrl(shareImageUrl, 100, 100)
                                    Glide.with(activity)
                                        .asBitmap()
                                        .load(url)
                                        .submit()
                                        .get()
                                } else {
                                    // A value without the http prefix is decoded by
                                    // BitmapUtils.stringToBitmap rather than downloaded.
                                    BitmapUtils.stringToBitmap(shareImageUrl)
                                }
                            } catch (exception: Exception) {
                                // Any failure in loading or decoding falls back to the app icon,
                                // so this branch always sets a bitmap.
                                BitmapFactory.decodeResource(
                                    activity.resources,
                                    com.zenbefen.android.lib_architecture.R.mipmap.appicon
                                )
                            }
                            shareModel.thumbData = bitmap
                            shareModel.shareImage = bitmap
                        }
                    }
                }

                // Called on the worker thread; with shareContent this is ShareLaunchAction.
                callback(shareModel)
            }
        }

        /**
         * Exceptions thrown while starting the share go to onError through runCatching; this runs
         * on the thread that built the model.
         */
        class ShareLaunchAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(model: ShareModel) {
                runCatching {
                    AccountManager.share(
                        activity,
                        model,
                        ShareSuccessListener(onDone = onDone)
                    )
                }.onFailure(onError)
            }
        }

        /**
         * The success flag is not checked, so the share task is reported and onDone runs after
         * every result.
         */
        class ShareSuccessListener(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            override fun invoke(success: Boolean) {
                reportShareTask()
                onDone()
            }
        }

        // Stores the downloaded file's bitmap in the shared reference
        class BitmapDownloadObserver(
            private val bitmapRef: Ref.ObjectRef<Bitmap?>
        ) : DownloadObserver<File> {
            /**
             * Errors are only logged and the reference keeps its previous value.
             */
            override fun onError(e: Throwable) {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onError\uff1a $e")
            }

            override fun onNext(t: File) {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onNext")
                // Decodes the downloaded file into the shared reference; the value is null if the
                // file is not an image.
                bitmapRef.element = BitmapFactory.decodeFile(t.path)
            }

            override fun onSubscribe() {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
            }

            override fun onComplete() {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onComplete")
            }
        }

        /**
         * Passes the value through unchanged; saveImage uses it to report the album save result.
         */
        class BooleanCallbackAdapter(
            private val callback: (Boolean) -> Unit
        ) : (Boolean) -> Unit {
            override fun invoke(value: Boolean) {
                callback(value)
            }
        }

        /**
         * Turns a finished recording into a JSON string with duration, Base64 audio data and the
         * local path.
         */
        class RecordResultListener(
            private val callback: (String) -> Unit
        ) : AudioRecorder.RecordListener {
            override fun onRecordFinish(path: String?) {
                // A null path sends a fixed message starting with "error:" instead of JSON.
                if (path == null) {
                    callback("error:\u8bf7\u5148\u5f55\u97f3")
                    return
                }
                val map = HashMap<String, Any?>()
                // The duration is read from the AudioRecorder instance for the application
                // context, not from the file at path.
                map["audioDuration"] = AudioRecorder.getInstance(BaseApplication.getInstance()).getDuration()
                map["audioData"] = encodeFileToBase64(path)
                map["localPath"] = path
                callback(JsonUtils.toJson(map))
            }

            /**
             * Start events are ignored; only the finish event reaches callback.
             */
            override fun onRecordStart() {}
        }
    }

}

/*
 * Answers Flutter calls by method name, with one CommonMethods call per name. Small helpers read
 * arguments: arg gives text, and args gives a copy of the whole map. Synchronous results go
 * through done. Suspend calls run through launch on the main scope. Callback-based calls answer
 * from their callback. An unknown name returns false, so the registry can ask the next handler.
 */
package bridge

import app.common.util.CommonMethods
import com.alibaba.fastjson.JSONObject as FastJsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import runtime.AppRuntime
import support.BitmapUtils
import kotlin.concurrent.thread
import android.os.Handler
import android.os.Looper

/**
 * Answers the Flutter pages' calls of the common methods: each method is named after the
 * CommonMethods function that it calls, and its arguments come as a map.
 */
class CommonHandler : MethodHandler {
    /**
     * MainScope runs launched blocks on the main thread, where the channel's result has to be
     * answered.
     */
    private val scope = MainScope()
    /**
     * Posts the saveImage reply from the worker thread back to the main thread, because
     * MethodChannel.Result must be answered on the platform thread.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // Null when no activity is in front; calls that need an activity then answer false or ""
        // without running.
        val activity = AppRuntime.currentActivity()
        val context = activity ?: AppRuntime.context
        // A missing or null argument reads as ""; numbers and booleans come through toString, so
        // true becomes "true".
        fun arg(key: String): String = call.argument<Any>(key)?.toString() ?: ""
        // A copy, so callees may change it; when the arguments are not a map, the result is an
        // empty map.
        fun args(): MutableMap<String, Any> = HashMap(call.arguments as? Map<String, Any> ?: emptyMap())
        // Methods that return Unit answer null, because the standard codec cannot encode Unit.
        fun done(value: Any? = null) = result.success(value.takeUnless { it == Unit })
        // Answers with whatever the suspend block returns, once it completes.
        fun launch(block: suspend () -> Any?) = scope.launch { result.success(block()) }
        // Example fallbacks: fetchRecords with count "abc" uses 1; decodeQr answers "" when
        // BitmapUtils cannot decode the image; checkVersion and shareContent answer false without
        // an activity; saveImage shows its tip unless showTip is exactly "false".
        when (call.method) {
            "sendRequest" -> CommonMethods.sendRequest(arg("url"), arg("method"), JSONObject(call.argument<Map<String, Any?>>("params") ?: emptyMap<String, Any?>()),
                { done(it) }, { result.error("request", it.message, null) })
            "openLoginPage" -> done(CommonMethods.openLoginPage(args()))
            "openComment" -> done(CommonMethods.openComment(context, args()))
            "openCommentInput" -> done(CommonMethods.openCommentInput(context, args()))
            "openSharePage" -> done(CommonMethods.openSharePage(context, args()))
            "getPageName" -> done(CommonMethods.getPageName(arg("sign")))
            "readConfig" -> done(CommonMethods.readConfig(arg("sign")))
            "getGlobalConfigJson" -> done(CommonMethods.getGlobalConfigJson())
            "getCurrentCommonSign" -> done(CommonMethods.getCurrentCommonSign())
            "isFollowSystemLanguage" -> done(CommonMethods.isFollowSystemLanguage())
            "getSavedCurrentLanguage" -> done(CommonMethods.getSavedCurrentLanguage())
            "getLocation" -> launch { CommonMethods.getLocation() }
            "getLastLocation" -> launch { CommonMethods.getLastLocation() }
            "startLocating" -> {
                // startLocating's callback may fire for every fix, but a result can be answered
                // only once; answered stops later fixes from calling success again.
                var answered = false
                CommonMethods.startLocating { if (!answered) { answered = true; done(it) } }
            }
            "startLocatingStop" -> done(CommonMethods.startLocatingStop())
            "callPhone" -> done(activity?.let { CommonMethods.callPhone(it, arg("phoneNum")) })
            "dialPhone" -> done(CommonMethods.dialPhone(context, arg("phoneNum")))
            "checkPermission" -> CommonMethods.checkPermission(context, arg("operate")) { done(it) }
            "getAppConfig" -> done(CommonMethods.getAppConfig(FastJsonObject(args())))
            "getNativeImagePath" -> done(CommonMethods.getNativeImagePath(arg("resourceName")))
            "getAppInfoJson" -> done(CommonMethods.getAppInfoJson())
            "reportShareTask" -> done(CommonMethods.reportShareTask())
            "saveUserInfo" -> done(CommonMethods.saveUserInfo(arg("data")))
            "getUserInfo" -> done(CommonMethods.getUserInfo())
            "getToken" -> done(CommonMethods.getToken())
            "scanQrCode" -> CommonMethods.scanQrCode { done(it) }
            "goToNativeScan" -> done(CommonMethods.goToNativeScan())
            "decodeQr" -> BitmapUtils.decode(arg("image"))?.let { bitmap -> CommonMethods.decodeQr(bitmap) { done(it) } } ?: done("")
            "addCalendarReminder" -> done(CommonMethods.addCalendarReminder(context, arg("title"), arg("desc"), arg("userName"), arg("startTime"), arg("endTime")))
            "addCalendarEvent" -> done(CommonMethods.addCalendarEvent(context, arg("title"), arg("desc"), arg("userName"), arg("startTime"), arg("endTime")))
            "addCalendarEventSimple" -> done(CommonMethods.addCalendarEventSimple(context, arg("title"), arg("desc"), arg("startTime")))
            "showNavigationPopup" -> done(CommonMethods.showNavigationPopup(context, JSONObject(args() as Map<*, *>)))
            "navigateAmap" -> done(CommonMethods.navigateAmap(context, JSONObject(args() as Map<*, *>)))
            "navigateBaiduMap" -> done(CommonMethods.navigateBaiduMap(context, JSONObject(args() as Map<*, *>)))
            "isPackageInstalled" -> done(CommonMethods.isPackageInstalled(context, arg("packageName")))
            "encodeFileToBase64" -> done(CommonMethods.encodeFileToBase64(arg("path")))
            "fetchRecordsAsync" -> launch { CommonMethods.fetchRecordsAsync() }
            "requestImageStoragePermission" -> launch { CommonMethods.requestImageStoragePermission() }
            "fetchVideoRecordsWithPermission" -> launch { CommonMethods.fetchVideoRecordsWithPermission() }
            "fetchRecordsWithPermission" -> launch { CommonMethods.fetchRecordsWithPermission(arg("count").toIntOrNull() ?: 1) }
            "fetchRecords" -> launch { CommonMethods.fetchRecords(arg("count").toIntOrNull() ?: 1) }
            "takePhoto" -> launch { CommonMethods.takePhoto(arg("deviceFront")) }
            "openRoute" -> done(CommonMethods.openRoute(arg("route")))
            "getFontPath" -> done(CommonMethods.getFontPath(arg("fontName")))
            "getFontFamilyName" -> done(CommonMethods.getFontFamilyName(arg("key")))
            "checkVersion" -> activity?.let { CommonMethods.checkVersion(it, { found -> done(found) }, { e -> result.error("checkVersion", e.message, null) }) } ?: done(false)
            "clearCacheAndNotify" -> CommonMethods.clearCacheAndNotify { done(it) }
            "fetchCacheSize" -> CommonMethods.fetchCacheSize { done(it) }
            "shareContent" -> activity?.let { a ->
                CommonMethods.shareContent(a, args().mapValues { it.value.toString() }, { done(true) }, { result.error("share", it.message, null) })
            } ?: done(false)
            // saveImage downloads in the caller's thread, so it runs on a worker thread.
            "saveImage" -> thread { CommonMethods.saveImage(arg("data"), context, arg("showTip") != "false") { ok -> main.post { done(ok) } } }
            "requestRecordPermission" -> activity?.let { CommonMethods.requestRecordPermission(it) { done(it) } } ?: done("")
            "openAppMarket" -> done(CommonMethods.openAppMarket(context, arg("packageName")))
            else -> return false
        }
        // Every named branch claims the call, even when its answer comes later through a callback
        // or a thread.
        return true
    }
}

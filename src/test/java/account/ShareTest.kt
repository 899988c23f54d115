/*
 * Robolectric tests of sharing and of the account SDK registry: a share reaching its brand's SDK
 * and the share-task report, unknown brands, the choice of share image, registration and
 * forwarding in AccountManager, and MediaType and SharePlatform parsing.
 */
package account

import android.app.Activity
import android.content.Intent
import android.util.Base64
import app.common.util.CommonMethods
import callback.ResultHandler
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.lib_architecture.model.AccountLoginRequest
import com.zenbefen.android.lib_architecture.model.ShareModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import sharesdk.ShareSdkStandIn
import support.SpUtils
import testing.AppTestRunner
import testing.pngBytes
import testing.pointApi
import testing.waitUntil
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class ShareTest {
    /**
     * setup runs the activity through to resumed, so the activity tracker can record it as
     * current.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Reads AccountManager's private accounts map by reflection to get the SDK registered for a
     * brand, or null when there is none.
     */
    private fun sdk(brand: String): AccountSdk? =
        (AccountManager::class.java.getDeclaredField("accounts").apply { isAccessible = true }.get(AccountManager) as Map<*, *>)[brand] as AccountSdk?

    private fun build(params: Map<String, String>): ShareModel {
        var model: ShareModel? = null
        // model!! assumes that the builder calls back before invoke returns.
        CommonMethods.Companion.ShareParamsBuilder(params, activity()) { model = it }.invoke()
        return model!!
    }

    @Test
    fun shareGoesToItsBrandsSdkAndReportsTheShareTask() {
        val server = MockWebServer()
        // Serves one taskTrigger answer; its template_notice is what the share should show as a
        // toast.
        server.enqueue(MockResponse().setBody("""{"error_code":200,"result":{"template":{"template_notice":"分享成功"}}}"""))
        pointApi("taskTrigger", server)
        SpUtils.putString("flutter.hmas_token", "token")
        var done = false
        // The shareType "qq" must reach the SDK registered as "QQ"; the error callback rethrows,
        // so any failure ends the test.
        CommonMethods.shareContent(activity(), mapOf("shareType" to "qq", "shareTitle" to "T", "shareImageType" to "local"), { done = true }, { throw it })
        // Waits for both the success callback and the toast, since the toast comes from the
        // report's answer.
        waitUntil { done && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("T", (sdk("QQ") as ShareSdkStandIn).lastShare!!.title)
        assertNotNull((sdk("QQ") as ShareSdkStandIn).lastShare!!.thumbData)
        val body = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        // The report is form-encoded and starts with the share_news task key.
        assertTrue(body, body.startsWith("task_key=share_news&timestamp="))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }

    @Test
    fun noTokenNoTaskReportAndAnUnregisteredBrandIsLogged() {
        SpUtils.putString("flutter.hmas_token", "")
        CommonMethods.reportShareTask()
        // The callback throws if it is called, so an unknown brand must only be logged under the
        // AccountManager tag.
        AccountManager.share(activity(), ShareModel().apply { brand = "nobody" }) { throw AssertionError() }
        assertTrue(ShadowLog.getLogsForTag("AccountManager").any { it.msg == "该分享SDK未初始化成功: nobody" })
    }

    @Test
    fun shareImageComesFromTheFixedImageTheGivenImageOrTheAppIcon() {
        // The fixed image is set on the shared config and reset in finally, so other tests see
        // none.
        val property = AppConfigManager.getMainJsonModel()!!.basicProperty!!
        property.addProperty("shareFixedImage", "share_fixed.png")
        try {
            // With a fixed image set, a local share uses it, and it is 64 pixels wide.
            assertEquals(64, build(mapOf("shareImageType" to "local")).shareImage!!.width)
            val base64 = Base64.encodeToString(pngBytes(), Base64.NO_WRAP)
            // A networkURL image given as base64 decodes to the 4-pixel-wide image from pngBytes.
            val image = build(mapOf("contentType" to "image", "shareImageURL" to base64, "shareImageType" to "networkURL"))
            assertEquals(4, image.shareImage!!.width)
        } finally {
            property.addProperty("shareFixedImage", "")
        }
        val icon = build(mapOf("shareImageType" to "local")).shareImage!!
        // Without a fixed image, the local case falls back to the app icon, whose width matches
        // neither image above.
        assertTrue(icon.width > 4 && icon.width != 64)
    }

    private class RecordingSdk(brand: String) : AccountSdk(brand), ResultHandler {
        val calls = mutableListOf<String>()
        override fun init(context: android.content.Context, param: Map<String, String>) { calls.add("init $param") }
        override fun share(activity: Activity, model: ShareModel) { calls.add("share") }
        override fun login(activity: Activity, accountLoginRequest: AccountLoginRequest) { calls.add("login") }
        override fun configure(param: Map<String, String>) { calls.add("configure $param") }
        override val callBack: ResultHandler get() = this
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { calls.add("result $requestCode") }
    }

    @Test
    fun registryKeepsOneSdkABrandAndHandsOnEachCall() {
        val first = RecordingSdk("Recording")
        AccountManager.register(first)
        // A second SDK for the same brand is refused and logged, so first keeps receiving the
        // calls.
        AccountManager.register(RecordingSdk("Recording"))
        assertTrue(ShadowLog.getLogsForTag("AccountManager").any { it.msg.contains("当前已注册该SDK") })
        AccountManager.cacheParams("Recording", mapOf("appId" to "1"))
        AccountManager.cacheParams("Unregistered", mapOf("appId" to "2"))
        AccountManager.initAll(testing.app())
        // Clears the current activity, so the next login finds none and does not reach the SDK.
        tracker.ActivityTracker.currentActivity()?.let { tracker.ActivityTracker.onActivityDestroyed(it) }
        AccountManager.login("Recording", AccountLoginRequest())
        val activity = activity()
        // An activity exists now, so this login is the one that gets recorded.
        AccountManager.login("Recording", AccountLoginRequest())
        AccountManager.configure("Recording", mapOf("k" to "v"))
        AccountManager.configure("Unregistered", mapOf())
        AccountManager.onActivityResult(activity, 7, Activity.RESULT_OK, null)
        // init got only its own brand's params, and the login made without an activity was not
        // forwarded.
        assertEquals(listOf("init {appId=1}", "login", "configure {k=v}", "result 7"), first.calls)
    }

    @Test
    fun mediaTypeAndPlatformParseNamesAndFallBack() {
        // Parsing ignores case; null and unknown media fall back to Web, and unknown platforms
        // fall back to WeChat.
        assertEquals(MediaType.Image, MediaType.parse("IMAGE"))
        assertEquals(MediaType.Web, MediaType.parse(null))
        assertEquals(MediaType.Web, MediaType.parse("audio"))
        assertEquals(SharePlatform.Sina, SharePlatform.parse("sina"))
        assertEquals(SharePlatform.WeChat, SharePlatform.parse("unknown"))
        assertEquals("WeChat", SharePlatform.getPlatformName(SharePlatform.Friends))
        assertEquals("weibo", SharePlatform.getPlatformName(SharePlatform.Sina))
    }
}

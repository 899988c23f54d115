package common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.util.CommonMethods
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTestRunner
import testing.app
import testing.idleMain
import testing.imageResponse
import testing.pngBytes
import testing.pointApi
import testing.waitUntil
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(AppTestRunner::class)
class RequestsAndPagesTest {
    private val server = MockWebServer()

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun started(): Intent = shadowOf(app()).nextStartedActivity

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun requestsReachTheServerWithTheirParamsAndErrorsReachTheErrorCallback() {
        server.enqueue(MockResponse().setBody("got"))
        server.enqueue(MockResponse().setBody("posted"))
        server.enqueue(MockResponse().setResponseCode(500))
        val answers = mutableListOf<String>()
        val params = JSONObject("""{"n":3,"s":"a b"}""")
        CommonMethods.sendRequest(server.url("/get").toString(), "get", params, { answers.add(it) }, { answers.add("error") })
        waitUntil { answers.size == 1 }
        assertEquals("/get?n=3&s=a%20b", server.takeRequest().path)
        CommonMethods.sendRequest(server.url("/post").toString(), "POST", params, { answers.add(it) }, { answers.add("error") })
        waitUntil { answers.size == 2 }
        assertEquals("n=3&s=a%20b", server.takeRequest().body.readUtf8())
        CommonMethods.sendRequest(server.url("/fail").toString(), "GET", JSONObject(), { answers.add(it) }, { answers.add("error") })
        waitUntil { answers.size == 3 }
        assertEquals(listOf("got", "posted", "error"), answers)
    }

    @Test
    fun anUpdateShowsTheDialogAndAForcedOneCannotBeClosed() {
        pointApi("checkVersion", server, method = "GET")
        server.enqueue(MockResponse().setBody("""{"error_code":200,"result":{"is_update":"1","upgrade_mode":"force","download_url":"https://www.example.com/app.apk","version":"2.0"}}"""))
        server.enqueue(MockResponse().setBody("""{"error_code":200,"result":{"is_update":"1","upgrade_mode":"normal","version":"2.1"}}"""))
        server.enqueue(MockResponse().setBody("""{"error_code":200,"result":{"is_update":"0"}}"""))
        val activity = activity()
        val found = mutableListOf<Boolean>()
        CommonMethods.checkVersion(activity, { found.add(it) })
        waitUntil { found.size == 1 }
        val forced: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(forced.isShowing)
        assertEquals(View.GONE, forced.findViewById<View>(R.id.close).visibility)
        assertTrue(forced.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        forced.findViewById<View>(R.id.update).performClick()
        assertEquals("https://www.example.com/app.apk", started().dataString)
        assertTrue(forced.isShowing)

        CommonMethods.checkVersion(activity, { found.add(it) })
        waitUntil { found.size == 2 }
        val normal = ShadowDialog.getLatestDialog()
        assertEquals("2.1", normal.findViewById<TextView>(R.id.version).text.toString())
        assertEquals(View.VISIBLE, normal.findViewById<View>(R.id.close).visibility)
        normal.findViewById<View>(R.id.update).performClick()
        assertFalse(normal.isShowing)

        CommonMethods.checkVersion(activity, { found.add(it) })
        waitUntil { found.size == 3 }
        assertEquals(listOf(true, true, false), found)
        assertEquals(normal, ShadowDialog.getLatestDialog())
    }

    @Test
    fun versionCheckErrorsReachTheErrorCallback() {
        pointApi("checkVersion", server, method = "GET")
        server.enqueue(MockResponse().setResponseCode(503))
        var error: Throwable? = null
        CommonMethods.checkVersion(activity(), {}, { error = it })
        waitUntil { error != null }
        assertTrue(error!!.message!!.startsWith("HTTP 503"))
    }

    @Test
    fun anHttpImageSavedOffTheMainThreadLandsInTheAlbumWithItsTip() {
        server.enqueue(imageResponse())
        var saved: Boolean? = null
        thread { CommonMethods.saveImage("""{"url":"${server.url("/i.png")}"}""", app(), true) { saved = it } }.join()
        idleMain()
        assertEquals(true, saved)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app().contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        assertTrue(File(com.zenbefen.android.lib_architecture.framework.AppConfigManager.getImageSaveDir()).list()!!.single().startsWith("SaveImage_"))
    }

    @Test
    fun aLocalImageSavesBadJsonFailsAndNoUrlNeverAnswers() {
        val answers = mutableListOf<Boolean>()
        CommonMethods.saveImage("""{"url":"${Base64.encodeToString(pngBytes(), Base64.NO_WRAP)}"}""", app(), true) { answers.add(it) }
        idleMain()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        CommonMethods.saveImage("not json", app()) { answers.add(it) }
        CommonMethods.saveImage("{}", app()) { answers.add(it) }
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun cacheSizeComesBackAndClearingEmptiesItAndReports0M() {
        File(app().cacheDir, "data").writeBytes(ByteArray(2 * 1024 * 1024))
        var size: String? = null
        CommonMethods.fetchCacheSize { size = it }
        waitUntil { size != null }
        assertEquals("2M", size)
        var cleared: String? = null
        CommonMethods.clearCacheAndNotify { cleared = it }
        waitUntil { cleared != null }
        assertEquals("0M", cleared)
        assertTrue(app().cacheDir.list()!!.isEmpty())
    }

    @Test
    fun commentAndSharePagesOpenTransparentWithTheirParams() {
        val activity = activity()
        CommonMethods.openComment(activity, mutableMapOf("id" to "1"))
        var intent = started()
        assertEquals(HogeFlutterTransparentActivity::class.java.name, intent.component!!.className)
        assertEquals("f_hmas_comment", intent.getStringExtra(FlutterBoostActivity.EXTRA_URL))
        var custom = (intent.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM) as Map<*, *>)["hmas_page_custom_parameter"] as Map<*, *>
        assertEquals(mapOf("id" to "1", "pageTransparent" to "1", "pageTransition" to "none"), custom)
        CommonMethods.openCommentInput(activity, mutableMapOf())
        assertEquals("f_hmas_comment_input", started().getStringExtra(FlutterBoostActivity.EXTRA_URL))
        CommonMethods.openSharePage(activity, mutableMapOf("pageTransition" to "push"))
        intent = started()
        custom = (intent.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM) as Map<*, *>)["hmas_page_custom_parameter"] as Map<*, *>
        assertEquals("f_hmas_share", intent.getStringExtra(FlutterBoostActivity.EXTRA_URL))
        assertEquals("push", custom["pageTransition"])
    }

    @Test
    fun routesTheMarketAndTheDialerStartTheirIntents() {
        activity()
        CommonMethods.openRoute("https://www.example.com/a")
        assertEquals("https://www.example.com/a", started().dataString)
        CommonMethods.openAppMarket(app(), "com.example")
        val market = started()
        assertEquals("market://details?id=com.example", market.dataString)
        assertTrue(market.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        CommonMethods.dialPhone(app(), "12345")
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:12345", dial.dataString)
        CommonMethods.dialPhone(app(), "tel:5")
        assertEquals("tel:5", started().dataString)
        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE)
        CommonMethods.callPhone(activity(), "678")
        assertEquals("tel:678", started().dataString)
    }

    @Test
    fun mapNavigationNeedsItsAppAndConvertsBaiduCoordinates() {
        val params = JSONObject("""{"eLatitude":"39.915","eLongitude":"116.404"}""")
        CommonMethods.navigateAmap(app(), params)
        assertEquals("请先安装高德地图客户端", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app()).nextStartedActivity)
        CommonMethods.navigateBaiduMap(app(), params)
        assertEquals("请先安装百度地图客户端", ShadowToast.getTextOfLatestToast())
        listOf("com.autonavi.minimap", "com.baidu.BaiduMap").forEach {
            shadowOf(app().packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
        assertTrue(CommonMethods.isPackageInstalled(app(), "com.baidu.BaiduMap"))
        val converted = CommonMethods.convertBdToGcj(116.404, 39.915)
        assertEquals(116.3975, converted["lon"]!!, 0.001)
        assertEquals(39.909, converted["lat"]!!, 0.001)
        val activity = activity()
        CommonMethods.navigateAmap(activity, params)
        val amap = started()
        assertEquals("com.autonavi.minimap", amap.`package`)
        assertEquals("androidamap://navi?sourceApplication=demo_app&lat=${converted["lat"]}&lon=${converted["lon"]}&dev=1&style=0", amap.dataString)
        CommonMethods.navigateBaiduMap(activity, params)
        assertEquals("baidumap://map/navi?location=39.915,116.404&type=TIME", started().dataString)
    }

    @Test
    fun navigationPopupOffersBothMapsAndHidesTheRemark() {
        val activity = activity()
        val focus = EditText(activity)
        activity.setContentView(focus)
        shadowOf(activity).setCurrentFocus(focus)
        CommonMethods.showNavigationPopup(activity, JSONObject())
        val popup = shadowOf(app()).latestPopupWindow
        assertTrue(popup.isShowing)
        val view = popup.contentView
        assertEquals("高德地图导航", view.findViewById<TextView>(R.id.mod_map_tv_amend_site).text.toString())
        assertEquals("百度地图导航", view.findViewById<TextView>(R.id.mod_map_tv_delete_site).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.mod_map_tv_set_remark_name).visibility)
        view.findViewById<View>(R.id.manage_button_cancel).performClick()
        assertFalse(popup.isShowing)
    }
}

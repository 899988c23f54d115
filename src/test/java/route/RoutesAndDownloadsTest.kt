/*
 * Checks how RouteHelper builds and parses hmas page routes, which target NavigationHelper picks
 * for a link, which animations PageTransition gives, and what DownloadManager reports to a
 * DownloadObserver. Navigation results are read from the shadow application's started intents and
 * from EventBus. Downloads are served by a MockWebServer, which hands out its queued responses in
 * request order.
 */
package route

import android.content.Intent
import app.home.PageFragment
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.FileConverter
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import download.DownloadManager
import download.DownloadObserver
import eventbus.EventBus
import navigation.NavigationHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import request.DownloadRequest
import request.DownloadRequestConfig
import testing.AppTestRunner
import testing.app
import testing.idleMain
import testing.waitUntil
import transition.PageTransition
import java.io.File

@RunWith(AppTestRunner::class)
class RoutesAndDownloadsTest {
    @Test
    fun routesBuildAndParseTheirParams() {
        val route = RouteHelper.buildRouteWithParams("f_page", "news", "a=1&b=x%20y")
        // The page name goes in the path and the sign becomes hmas_page_sign; the extra query is
        // appended still encoded, and parseParams decodes %20 back to a space.
        assertEquals("hmas://page/f_page?hmas_page_sign=news&a=1&b=x%20y", route)
        assertEquals(mapOf("hmas_page_sign" to "news", "a" to "1", "b" to "x y"), RouteHelper.parseParams(route))
        // A key with no '=' maps to an empty string, and a url with no query gives an empty map.
        assertEquals(mapOf("a" to "1", "flag" to ""), RouteHelper.parseParams("a=1&flag"))
        assertEquals(emptyMap<String, String>(), RouteHelper.getQueryParams("https://x.cn/plain"))
        // An empty url gives null; otherwise the params join an existing query with '&'.
        assertNull(RouteHelper.appendParams("", mapOf("k" to 2)))
        assertEquals("https://x.cn/p?q=1&k=2", RouteHelper.appendParams("https://x.cn/p?q=1", mapOf("k" to 2)))
        val page = PageFragment.newInstance(route)
        assertEquals("f_page", page.url)
        // The fragment keeps the page name as its url and the sign at the top of pageParams, and
        // nests every other param under hmas_page_custom_parameter.
        assertEquals(mapOf("hmas_page_sign" to "news", "hmas_page_custom_parameter" to mapOf("a" to "1", "b" to "x y")), page.pageParams)
    }

    @Test
    fun linksOpenAsFlutterPagesTabSwitchesOrViews() {
        NavigationHelper.navigate("selectTabBar?sign=a&selectIndex=2", app())
        // Idled so that the tab switch for selectIndex=2 has reached EventBus before its value is
        // read.
        idleMain()
        assertEquals(2, EventBus.with("EventNavigationHomeTabByIndex", Int::class.java, null).value)
        NavigationHelper.navigate("hmas://page/f_x?pageTransparent=1&id=3", app())
        val page = shadowOf(app()).nextStartedActivity
        // pageTransparent=1 picks the transparent Flutter activity. The new-task flag is needed
        // because the start comes from the application context, not from an activity.
        assertEquals(HogeFlutterTransparentActivity::class.java.name, page.component!!.className)
        assertTrue(page.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The query params reach the activity as a serializable map, and id arrives as the string
        // "3".
        val custom = (page.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM) as Map<*, *>)["hmas_page_custom_parameter"] as Map<*, *>
        assertEquals("3", custom["id"])
        NavigationHelper.navigate("https://www.example.com", app())
        // A web link leaves the app as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).nextStartedActivity.action)
        assertEquals(mapOf("enterAnim" to R.anim.slide_in_right, "exitAnim" to R.anim.no_anim), PageTransition.animations("push", true))
        assertEquals(mapOf("enterAnim" to R.anim.no_anim, "exitAnim" to R.anim.slide_out_bottom), PageTransition.animations("presentFloat", false))
        assertEquals(R.anim.no_anim, PageTransition.animations("none", true)["enterAnim"])
    }

    /**
     * Records each observer call as a string; onNext adds the file's name, its text and the
     * current thread, so the test can see where the file arrived.
     */
    private class Recorder : DownloadObserver<File> {
        val events = mutableListOf<String>()
        override fun onSubscribe() { events.add("subscribe") }
        override fun onNext(t: File) { events.add("next ${t.name} ${t.readText()} ${Thread.currentThread().name}") }
        override fun onError(e: Throwable) { events.add("error ${e.message}") }
        override fun onComplete() { events.add("complete") }
    }

    @Test
    fun downloadsReportTheirFileOrTheirFailure() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setHeader("Content-Type", "text/plain").setBody("abc"))
        server.enqueue(MockResponse().setResponseCode(404))
        val dir = app().cacheDir.path
        val sync = Recorder()
        // With isSync, execute delivers every event on this thread before it returns. The file is
        // named from "a" and the text/plain type, which gives a.plain.
        DownloadManager.execute(DownloadRequest(server.url("/a").toString(), isSync = true), DownloadRequestConfig(File::class.java, FileConverter(dir, "a"), sync, dir, "a"))
        assertEquals(listOf("subscribe", "next a.plain abc ${Thread.currentThread().name}", "complete"), sync.events)
        val failing = Recorder()
        DownloadManager.execute(DownloadRequest(server.url("/b").toString()), DownloadRequestConfig(File::class.java, FileConverter(dir, "b"), failing, dir, "b"))
        // The second download runs off this thread, so the main looper is idled until both
        // subscribe and error have arrived.
        waitUntil { failing.events.size == 2 }
        assertEquals(listOf("subscribe", "error HTTP 404: ${server.url("/b")}"), failing.events)
        server.shutdown()
    }
}

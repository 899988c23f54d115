/*
 * Robolectric tests for HomeFragment as HomeActivity hosts it, covering the bottom tab bar built
 * from the main JSON config, its child page fragments and what each kind of tab does when clicked.
 * They also cover navigation through EventBus keys, bar styles that live in their own windows, and
 * ad floats that are downloaded one by one into a snack bar. launch builds and sets up the
 * activity, idles the main looper and returns its single HomeFragment; tearDown destroys every
 * controller and resets the RxJava hooks. Config and page-info objects are shared across tests, so
 * any test that changes them restores the value in a finally block. Private fields such as the bar
 * and snack bar bindings are read through reflection by field.
 */
package home

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.home.HomeFragment
import app.home.PageFragment
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.activity.HomeActivity
import eventbus.EventBus
import homebinding.BottomNavigationBarBinding
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import snackbar.SnackBarBinding
import testing.AppTestRunner
import testing.advance
import testing.app
import testing.idleMain
import testing.imageResponse
import testing.rxClock
import testing.waitUntil
import java.time.Duration

@RunWith(AppTestRunner::class)
class HomeFragmentTest {
    /**
     * Same role as in the activity tests: every controller is kept for tearDown, and tests that
     * destroy one early remove it first.
     */
    private val controllers = mutableListOf<ActivityController<HomeActivity>>()

    private fun launch(intent: Intent? = null): HomeFragment {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        controllers.add(controller)
        idleMain()
        // single fails when the activity holds no HomeFragment or more than one, so a duplicate
        // fragment added on creation would break every test.
        return controller.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /**
     * Child fragments follow tab order, so index i matches tab i and isHidden shows which page is
     * on screen.
     */
    private val HomeFragment.pages: List<Fragment> get() = childFragmentManager.fragments
    private val HomeFragment.tab get() = binding.bottomTab

    private fun <T> HomeFragment.field(name: String): T =
        HomeFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        RxJavaPlugins.reset()
    }

    @Test
    fun tabsAndTheirPagesFollowTheConfigAndTheStartSign() {
        val home = launch()
        // Four tabs come from the config in order, and tab 0 is selected because startSign is
        // news.
        assertEquals(listOf("新闻", "视频", "发布", "服务"), (0 until home.tab.childCount).map { (home.tab.getChildAt(it) as android.widget.TextView).text.toString() })
        assertEquals(View.VISIBLE, home.tab.visibility)
        assertEquals(0, home.tab.getCurrentSelect())
        val pages = home.pages
        // Only the first two tabs are embedded pages with a URL; the third is a fragment of
        // another type. The video page string channel=video is parsed into the map under
        // hmas_page_custom_parameter, and only the selected page is visible.
        assertEquals(listOf("f_hmas_news", "f_hmas_video"), pages.filterIsInstance<PageFragment>().map { it.url })
        assertFalse(pages[2] is PageFragment)
        assertEquals(mapOf("channel" to "video"), (pages[1] as PageFragment).pageParams["hmas_page_custom_parameter"])
        assertEquals(listOf(false, true, true, true), pages.map { it.isHidden })

        // With startSign set to video, a new launch selects tab 1 and shows only page 1; finally
        // puts news back for later tests.
        AppConfigManager.getMainJsonModel()!!.tabbar.base.startSign = "video"
        try {
            val second = launch()
            assertEquals(1, second.tab.getCurrentSelect())
            assertEquals(listOf(true, false, true, true), second.pages.map { it.isHidden })
        } finally {
            AppConfigManager.getMainJsonModel()!!.tabbar.base.startSign = "news"
        }
    }

    @Test
    fun clickOnAnEmbedTabShowsItsPage() {
        val home = launch()
        // Clicking an embedded tab selects it and swaps which child page is visible.
        home.tab.getChildAt(1).performClick()
        idleMain()
        assertEquals(1, home.tab.getCurrentSelect())
        assertEquals(listOf(true, false, true, true), home.pages.map { it.isHidden })
    }

    @Test
    fun clickOnAFloatTabOpensATransparentFlutterPageThenReselectsThePreviousTab() {
        val clock = rxClock()
        val home = launch()
        // The float tab opens a transparent Flutter activity with the publish URL. Its params
        // carry the page sign and a presentFloat transition.
        home.tab.getChildAt(2).performClick()
        idleMain()
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(HogeFlutterTransparentActivity::class.java.name, intent.component!!.className)
        assertEquals("f_hmas_publish", intent.getStringExtra(FlutterBoostActivity.EXTRA_URL))
        val params = intent.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM) as Map<*, *>
        assertEquals("publish", params["hmas_page_sign"])
        assertEquals(mapOf("pageTransition" to "presentFloat"), params["hmas_page_custom_parameter"])
        // The clicked tab stays selected at first, and 800 ms on the rx clock later the selection
        // goes back to tab 0.
        assertEquals(2, home.tab.getCurrentSelect())
        clock.advance(800)
        assertEquals(0, home.tab.getCurrentSelect())
    }

    @Test
    fun clickOnANonFlutterTabRunsItsOutlinkAndKeepsThePreviousTab() {
        val clock = rxClock()
        val home = launch()
        // The service tab is not a Flutter page, so it starts an ACTION_VIEW intent with its link;
        // after 800 ms tab 0 is selected again and its page was never hidden.
        home.tab.getChildAt(3).performClick()
        idleMain()
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.example.com/service", intent.dataString)
        clock.advance(800)
        assertEquals(0, home.tab.getCurrentSelect())
        assertFalse(home.pages[0].isHidden)
    }

    @Test
    fun tabEventsByIndexAndBySignSwitchTabs() {
        val home = launch()
        val byIndex = EventBus.with("EventNavigationHomeTabByIndex", Int::class.java, null)
        // After the index event is handled, its value is cleared to null, so a later observer does
        // not replay it.
        byIndex.value = 1
        idleMain()
        assertEquals(1, home.tab.getCurrentSelect())
        assertNull(byIndex.value)

        val bySign = EventBus.with("EventNavigationHomeTabBySign", Map::class.java, null)
        bySign.value = mapOf("sign" to "news", "params" to mapOf("id" to 7))
        // The by-sign switch is checked only after the main looper moves 100 ms. The params map
        // arrives as the target page's custom parameter, and the event is then cleared.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        idleMain()
        assertEquals(0, home.tab.getCurrentSelect())
        assertEquals(mapOf("id" to 7), (home.pages[0] as PageFragment).pageParams["hmas_page_custom_parameter"])
        assertNull(bySign.value)
    }

    @Test
    fun aForcedTabIndexInAPageParamNavigatesToSelectTabBar() {
        val home = launch()
        val video = AppFramework.pageInfos[1]
        // This changes the shared page-info entry for the video tab; finally restores
        // channel=video, which the config test above expects.
        video.pageParam = "hmasTabbarForceIndex=3"
        try {
            home.tab.getChildAt(1).performClick()
            idleMain()
            // selectTabBar?selectIndex=3 comes back as the by-index event, which switches to tab 3.
            assertEquals(3, home.tab.getCurrentSelect())
        } finally {
            video.pageParam = "channel=video"
        }
    }

    @Test
    fun tabbarVisibleEventHidesAndShowsTheBar() {
        val home = launch()
        // No looper idle is needed here, because the visibility is already set when the event
        // value is assigned.
        EventBus.get<Int>("tabbar_visible").value = View.GONE
        assertEquals(View.GONE, home.tab.visibility)
        EventBus.get<Int>("tabbar_visible").value = View.VISIBLE
        assertEquals(View.VISIBLE, home.tab.visibility)
    }

    @Test
    fun middleBumpBarShowsInItsOwnWindowWithItsBumpImage() {
        val base = AppConfigManager.getMainJsonModel()!!.tabbar.base
        // In middleBump style the bar binding's root is added as a separate window and the tab
        // inside the layout is set to GONE.
        base.style = "middleBump"
        try {
            val home = launch()
            val bar = home.field<BottomNavigationBarBinding>("bottomNavigationBar")
            val windows = Shadow.extract<ShadowWindowManagerImpl>(home.requireActivity().windowManager)
            assertTrue(windows.views.contains(bar.root))
            assertEquals(View.GONE, home.tab.visibility)
            assertEquals(View.VISIBLE, bar.bumpImageView.visibility)
            assertTrue(bar.bumpImageView.drawable != null)
            // The bump image shows with a drawable, and the page container keeps a 49 dp bottom
            // margin so content stays above the bar window.
            assertEquals(utils.DimenUtil.dpToPx(49), (home.binding.container.layoutParams as ConstraintLayout.LayoutParams).bottomMargin)
        } finally {
            base.style = "normal"
        }
    }

    @Test
    fun startSchemeOpensOnceTheTabsShow() {
        // A URL passed as the launch intent's data is started as the next activity once the tabs
        // have been shown.
        launch(Intent(app(), HomeActivity::class.java).setData(android.net.Uri.parse("https://www.example.com/news/1")))
        assertEquals("https://www.example.com/news/1", shadowOf(app()).nextStartedActivity.dataString)
    }

    @Test
    fun theBarAndSnackBarWindowsLeaveWithTheScreen() {
        val server = MockWebServer()
        // One image response is queued for each of the two floats.
        server.enqueue(imageResponse())
        server.enqueue(imageResponse())
        val base = AppConfigManager.getMainJsonModel()!!.tabbar.base
        base.style = "selectBump"
        try {
            val bean = floats(server, "tiled")
            val home = launch()
            AppFramework.advertisementLiveData.value = bean
            waitUntil { home.field<SnackBarBinding?>("snackBar") != null }
            val windows = Shadow.extract<ShadowWindowManagerImpl>(home.requireActivity().windowManager)
            // Both the selectBump bar and the snack bar are separate windows; destroying the
            // activity must remove both from the window manager.
            val opened = listOf(home.field<BottomNavigationBarBinding>("bottomNavigationBar").root, home.field<SnackBarBinding>("snackBar").root)
            assertTrue(windows.views.containsAll(opened))
            controllers.removeAt(0).pause().stop().destroy()
            assertTrue(windows.views.none { it in opened })
        } finally {
            base.style = "normal"
            server.shutdown()
        }
    }

    /**
     * Builds an ad bean with two floats that point at /float1 and /float2 on the server, with
     * links ad1 and ad2 and the given style param.
     */
    private fun floats(server: MockWebServer, style: String) = AdvertisementBean().also { testing.resetAdvertisement() }.apply {
        floats = (1..2).map { i ->
            AdFloat().apply { url = server.url("/float$i").toString(); link = "https://www.example.com/ad$i"; param = mapOf("style" to style) }
        }
    }

    @Test
    fun adFloatsDownloadInTurnThenShowTiledInOneWindow() {
        val server = MockWebServer()
        server.enqueue(imageResponse())
        server.enqueue(imageResponse())
        // Responses are used in the order the floats download, so both must be queued before the
        // bean is posted.
        val bean = floats(server, "tiled")
        val home = launch()
        AppFramework.advertisementLiveData.value = bean
        waitUntil { home.field<SnackBarBinding?>("snackBar") != null }
        val bar = home.field<SnackBarBinding>("snackBar")
        // Tiled style shows both floats as children of one view and hides the slider; each
        // download is cached under a snackBar_ file name.
        assertEquals(2, bar.tiledStyle.childCount)
        assertEquals(View.GONE, bar.sliderStyle.visibility)
        assertTrue(java.io.File(AppFramework.cacheDir, "snackBar_1.png").isFile)
        // The first tiled child opens the ad2 link.
        bar.tiledStyle.getChildAt(0).findViewById<View>(com.zenbefen.android.mod_home.R.id.imageView).performClick()
        assertEquals("https://www.example.com/ad2", shadowOf(app()).nextStartedActivity.dataString)
        // Each close button removes one child, and closing the last one clears the snackBar field
        // to null.
        bar.tiledStyle.getChildAt(0).findViewById<View>(com.zenbefen.android.mod_home.R.id.close).performClick()
        assertEquals(1, bar.tiledStyle.childCount)
        bar.tiledStyle.getChildAt(0).findViewById<View>(com.zenbefen.android.mod_home.R.id.close).performClick()
        assertNull(home.field<SnackBarBinding?>("snackBar"))
        server.shutdown()
    }

    @Test
    fun aFailedFloatDownloadMovesOnAndASliderShowsWithItsIndicator() {
        val server = MockWebServer()
        // The first float gets a 404, yet the snack bar still appears.
        server.enqueue(okhttp3.mockwebserver.MockResponse().setResponseCode(404))
        server.enqueue(imageResponse())
        val bean = floats(server, "slider")
        val home = launch()
        AppFramework.advertisementLiveData.value = bean
        waitUntil { home.field<SnackBarBinding?>("snackBar") != null }
        val bar = home.field<SnackBarBinding>("snackBar")
        // Slider style shows the slider, its indicator and a banner count of two; the single close
        // button clears the whole snack bar.
        assertEquals(View.VISIBLE, bar.sliderStyle.visibility)
        assertEquals(View.VISIBLE, bar.indicator.visibility)
        assertEquals(2, bar.banner.realCount)
        bar.closeButton.performClick()
        assertNull(home.field<SnackBarBinding?>("snackBar"))
        server.shutdown()
    }
}

/*
 * Robolectric tests that drive HomeActivity through real lifecycle steps and check its pager,
 * theme, timed dialogs, version check, start animation and back-key handling. Each test launches
 * the activity through launch, which stores the controller so tearDown can destroy it and then
 * reset the RxJava hooks. Theme JSON is written to the ConfigCenter theme path before launch,
 * because each launch reads the file as it stands at that moment. Timed behaviour is moved forward
 * with the rx clock, the shadow system clock or a real sleep, depending on which clock the code
 * under test follows.
 */
package home

import android.view.KeyEvent
import android.view.View
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdPopup
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.mod_home.activity.HomeActivity
import dialog.AdvertisementDialogFragment
import eventbus.EventBus
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import player.PlayerConfig
import player.VideoPlayerMenus
import testing.AppTestRunner
import testing.advance
import testing.idleMain
import testing.imageResponse
import testing.pointApi
import testing.rxClock
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class HomeActivityTest {
    /**
     * Holds every launched controller so tearDown can pause, stop and destroy it; a test that
     * destroys one early removes it from this list first, so it is not destroyed twice.
     */
    private val controllers = mutableListOf<ActivityController<HomeActivity>>()

    private fun launch(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().also { controllers.add(it) }.get().also { idleMain() }

    private fun writeTheme(json: String) {
        // mkdirs creates the directory on an empty test filesystem, and writeText overwrites the
        // file, so the latest call decides what the next launch reads.
        File(ConfigCenter.getThemePath()).apply { mkdirs() }.resolve("theme.json").writeText(json)
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        RxJavaPlugins.reset()
    }

    @Test
    fun homePagerShowsTheLeftPageAndTheHomePage() {
        // The pager holds two pages and starts on index 1, the home page; user input is off, so
        // only code can move it.
        val pager = launch().binding.viewpager
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        assertFalse(pager.isUserInputEnabled)
    }

    @Test
    fun grayThemeGraysThePageOnlyForTheMainTab() {
        // The decor view gets a hardware layer only for GRAY with mainTab 1 and global 0; global 1
        // or a NORMAL type leaves LAYER_TYPE_NONE.
        writeTheme("""{"type":"GRAY","validRange":{"mainTab":1,"global":0}}""")
        assertEquals(View.LAYER_TYPE_HARDWARE, launch().window.decorView.layerType)
        writeTheme("""{"type":"GRAY","validRange":{"mainTab":1,"global":1}}""")
        assertEquals(View.LAYER_TYPE_NONE, launch().window.decorView.layerType)
        writeTheme("""{"type":"NORMAL","validRange":{"mainTab":1}}""")
        assertEquals(View.LAYER_TYPE_NONE, launch().window.decorView.layerType)
    }

    @Test
    fun drawerCloseEventReturnsThePagerToTheHomePage() {
        val home = launch()
        home.binding.viewpager.setCurrentItem(0, false)
        val bus = EventBus.get("EventCloseDrawer", Boolean::class.java, null)
        // A false value leaves the pager on page 0; only true sends it back to page 1, after the
        // main looper idles, and the handled event is cleared to null.
        bus.value = false
        assertEquals(0, home.binding.viewpager.currentItem)
        bus.value = true
        idleMain()
        assertEquals(1, home.binding.viewpager.currentItem)
        assertNull(bus.value)
    }

    @Test
    fun guideAt1sOncePerVersionThenTheAdDownloadsAndShowsFromItsLocalFile() {
        val clock = rxClock()
        val server = MockWebServer()
        server.enqueue(imageResponse())
        testing.resetAdvertisement()
        ConfigCenter.getAdvertisement().value = AdvertisementBean().apply { popup = AdPopup().apply { url = server.url("/ad").toString() } }
        val home = launch()
        // At 1 s the permission guide is shown but the ad is not; at 3 s the ad dialog appears
        // once its download finishes, so waitUntil polls rather than asserting at once.
        clock.advance(1000)
        assertNotNull(home.supportFragmentManager.findFragmentByTag("PermissionGuide"))
        assertNull(home.supportFragmentManager.findFragmentByTag("Advertisement"))
        clock.advance(2000)
        testing.waitUntil { home.supportFragmentManager.findFragmentByTag("Advertisement") != null }
        val dialog = home.supportFragmentManager.findFragmentByTag("Advertisement") as AdvertisementDialogFragment
        // The dialog is given the cached HomeAd.png file, which is non-empty, rather than the
        // remote URL.
        assertEquals(File(ConfigCenter.getAdCacheDir(), "HomeAd.png").path, dialog.path)
        assertTrue(File(dialog.path).length() > 0)
        server.shutdown()
        // A second launch shows no guide at 1 s, so the once-per-version record outlives the first
        // activity.
        val again = launch()
        clock.advance(1000)
        assertNull(again.supportFragmentManager.findFragmentByTag("PermissionGuide"))
    }

    @Test
    fun homeReadyChecksTheVersionAt6s() {
        val clock = rxClock()
        val server = MockWebServer()
        server.enqueue(okhttp3.mockwebserver.MockResponse().setBody("""{"error_code":200,"result":{"is_update":"0"}}"""))
        pointApi("checkVersion", server, method = "GET")
        launch()
        // No request is made at 5 s, and exactly one GET to checkVersion with a query string goes
        // out by 6 s.
        clock.advance(5000)
        assertEquals(0, server.requestCount)
        clock.advance(1000)
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path!!.startsWith("/checkVersion?"))
        server.shutdown()
    }

    @Test
    fun mainPageAnimationPlaysOverTheScreenAndIsRemovedAtItsEnd() {
        // The file holds placeholder bytes; the test only checks that a PAGView window is added at
        // launch and removed once the clock moves 1 s and the main looper idles.
        File(ConfigCenter.getThemePath(), "image").apply { mkdirs() }.resolve("main.pag").writeText("pag")
        writeTheme("""{"type":"NORMAL","animation":{"mainPage":"main.pag"}}""")
        val home = launch()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(home.windowManager)
        assertTrue(windows.views.any { it is PAGView })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        idleMain()
        assertFalse(windows.views.any { it is PAGView })
    }

    @Test
    fun backShowsTheToastAndASecondBackWithin2sExits() {
        val home = launch()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast())
        // A real 2.1 s sleep lets the 2 s window run out, so the second press counts as a first
        // press again and shows a second toast; the third press falls inside the window and
        // finishes the activity.
        Thread.sleep(2100)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }

    @Test
    fun fullScreenPlayerTakesTheBackPressFirst() {
        val home = launch()
        val player = VideoPlayerMenus(home)
        home.addContentView(player, android.view.ViewGroup.LayoutParams(-1, -1))
        // While the player is full screen it consumes the back key: no toast is shown and full
        // screen ends.
        player.enterFullScreen()
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(0, ShadowToast.shownToastCount())
        assertFalse(player.isFullScreen())
    }

    @Test
    fun homeTimerStopsOnDestroy() {
        launch()
        // The controller is removed before it is destroyed so tearDown skips it; destruction must
        // leave at least one log line under the HomeTimer tag.
        controllers.removeAt(0).pause().stop().destroy()
        assertTrue(ShadowLog.getLogsForTag("HomeTimer").isNotEmpty())
    }
}

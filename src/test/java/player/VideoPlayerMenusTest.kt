/*
 * Builds VideoPlayerMenus inside a Robolectric activity and checks its two action bars: the small
 * bar in the actions layout, and the full-screen bar that shows only in full screen. Every popup
 * is read back as the shadow application's latest popup window. The menu choices are then checked
 * on PlayerConfig, on the video player, on the surface's scale and on the player's size.
 */
package player

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.AppTestRunner
import testing.app
import testing.idleMain

@RunWith(AppTestRunner::class)
class VideoPlayerMenusTest {
    private lateinit var activity: AppCompatActivity

    /**
     * Builds a fresh activity for each test and makes the player its content view.
     */
    private fun player(): VideoPlayerMenus {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return VideoPlayerMenus(activity).also { activity.setContentView(it) }
    }

    private fun ActionMenuView.ids() = (0 until childCount).map { getChildAt(it).id }

    /**
     * Each popup the player opens becomes the shadow application's latest one, so this must be
     * called again after every click that opens a popup.
     */
    private fun latestRows(): LinearLayout = shadowOf(app()).latestPopupWindow.contentView as LinearLayout

    /**
     * Gives the resource id that Robolectric's shadow recorded for the start drawable of the
     * menu's label, which shows which icon the menu has.
     */
    private fun icon(bar: ActionMenuView, id: Int) =
        shadowOf(bar.findViewById<TextView>(id).compoundDrawablesRelative[0]).createdFromResId

    @Test
    fun smallAndFullScreenBarsHoldTheirMenus() {
        val player = player()
        val small = player.getActionsLayout().getChildAt(0) as ActionMenuView
        val full = player.fullScreenActions!!
        assertEquals(listOf(R.id.player_action_volume, R.id.player_action_fullscreen), small.ids())
        assertEquals(listOf(R.id.player_action_volume, R.id.player_action_bright, R.id.player_action_screen, R.id.player_action_speed), full.ids())
        // The small bar's volume menu has an empty label, while the full bar's speed menu carries
        // text.
        assertEquals("", small.findViewById<TextView>(R.id.player_action_volume).text.toString())
        assertEquals("倍速", full.findViewById<TextView>(R.id.player_action_speed).text.toString())
        assertEquals(View.GONE, full.visibility)
        small.findViewById<View>(R.id.player_action_fullscreen).performClick()
        assertEquals(View.VISIBLE, full.visibility)
        assertEquals(View.GONE, small.visibility)
        // The first back press leaves full screen and reports that it handled the press; the
        // second has nothing to leave and returns false.
        assertTrue(PlayerConfig.Shared.handleBackPress(false))
        assertEquals(View.VISIBLE, small.visibility)
        assertFalse(PlayerConfig.Shared.handleBackPress(false))
    }

    @Test
    fun speedAndScaleRowsSelectAndApplyTheirChoice() {
        val player = player()
        player.enterFullScreen()
        val full = player.fullScreenActions!!
        full.findViewById<View>(R.id.player_action_speed).performClick()
        var rows = latestRows()
        // There are six speed rows and the fifth starts out selected; the first row stands for
        // 3.0, as the next check shows.
        assertEquals(listOf(false, false, false, false, true, false), (0 until rows.childCount).map { rows.getChildAt(it).isSelected })
        rows.getChildAt(0).performClick()
        assertEquals(3.0f, player.getVideoPlayer()!!.getSpeed())
        assertFalse(shadowOf(app()).latestPopupWindow.isShowing)
        full.findViewById<View>(R.id.player_action_speed).performClick()
        assertTrue(latestRows().getChildAt(0).isSelected)

        full.findViewById<View>(R.id.player_action_screen).performClick()
        rows = latestRows()
        // The third scale row reads 100% and starts out selected; choosing the first row sets
        // SCALE_SIZE_50.
        assertEquals("100%", (rows.getChildAt(2) as TextView).text.toString())
        assertTrue(rows.getChildAt(2).isSelected)
        rows.getChildAt(0).performClick()
        assertEquals(ScreenScale.SCALE_SIZE_50, PlayerConfig.getInstance().getScreenScale())
    }

    @Test
    fun fullScreenFillsTheWindowInLandscapeAndScalesKeepTheVideosAspectButFull() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val player = VideoPlayerMenus(activity)
        val box = FrameLayout(activity).apply { addView(player, FrameLayout.LayoutParams(640, 360)) }
        activity.setContentView(box)
        idleMain()
        val surface = player.findViewById<View>(R.id.player_surface)
        player.onVideoSizeChanged(360, 360)
        player.setPlayerScale(ScreenScale.SCALE_SIZE_100)
        // A square 360 by 360 video in the 640 by 360 box keeps its aspect at 100%: the height
        // fills (scaleY 1) and the width shrinks to 360 / 640 = 0.5625. SCALE_SIZE_FULL then
        // stretches both scales to 1.
        assertEquals(listOf(0.5625f, 1f), listOf(surface.scaleX, surface.scaleY))
        player.setPlayerScale(ScreenScale.SCALE_SIZE_FULL)
        assertEquals(listOf(1f, 1f), listOf(surface.scaleX, surface.scaleY))

        player.enterFullScreen()
        idleMain()
        val window = activity.window.decorView
        // Full screen sizes the player to the decor view and asks for sensor landscape; leaving it
        // puts the player back in the box at 640 by 360 and clears the orientation request.
        assertEquals(listOf(window.width, window.height), listOf(player.width, player.height))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        player.exitFullScreen()
        idleMain()
        assertEquals(box, player.parent)
        assertEquals(listOf(640, 360), listOf(player.width, player.height))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun volumeAndBrightnessPopupsSetPlayerConfigAndVolume0ShowsMute() {
        val player = player()
        val small = player.getActionsLayout().getChildAt(0) as ActionMenuView
        // Set before the popup opens, so that its seek bar starts from this volume.
        PlayerConfig.getInstance().setVolume(activity, 4)
        small.findViewById<View>(R.id.player_action_volume).performClick()
        idleMain()
        val seekBar = shadowOf(app()).latestPopupWindow.contentView.findViewById<SeekBar>(R.id.dialog_seekbar)
        assertEquals(4, seekBar.progress)
        // Moving the seek bar writes the volume and swaps the icon on both bars: 0 shows the mute
        // icon, and any other level shows the volume icon.
        seekBar.progress = 0
        assertEquals(0, PlayerConfig.getInstance().getVolume(activity))
        assertEquals(R.drawable.player_icon_mute, icon(small, R.id.player_action_volume))
        assertEquals(R.drawable.player_icon_mute, icon(player.fullScreenActions!!, R.id.player_action_volume))
        seekBar.progress = 7
        assertEquals(7, PlayerConfig.getInstance().getVolume(activity))
        assertEquals(R.drawable.player_icon_volume, icon(small, R.id.player_action_volume))

        player.enterFullScreen()
        player.fullScreenActions!!.findViewById<View>(R.id.player_action_bright).performClick()
        idleMain()
        val bright = shadowOf(app()).latestPopupWindow.contentView.findViewById<SeekBar>(R.id.dialog_seekbar)
        // Brightness runs from 0 to 255 and is applied to the window as progress / 255, so 51
        // gives 0.2; the stored value stays 51.
        assertEquals(255, bright.max)
        bright.progress = 51
        assertEquals(0.2f, activity.window.attributes.screenBrightness, 0.001f)
        assertEquals(51, PlayerConfig.getInstance().getBrightness(activity))
    }

    @Test
    fun theMoreButtonShowsForAPlayInfoWithLinks() {
        val player = player()
        val more = player.findViewById<View>(R.id.player_header_menu_more)
        // A play info that carries a link map shows the more button; one made from a url alone
        // hides it again.
        player.setScreenPlay(PlayInfo("http://localhost/v.mp4", "v", mapOf("share" to "https://www.example.com")))
        assertEquals(View.VISIBLE, more.visibility)
        player.setScreenPlay(PlayInfo("http://localhost/v.mp4"))
        assertEquals(View.GONE, more.visibility)
    }
}

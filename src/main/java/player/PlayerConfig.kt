/*
 * Process-wide player settings, reached through getInstance. The screen scale is kept in memory
 * only, while volume and brightness are read from and written to the music stream and the
 * activity's window on each call. Shared holds the player that is in full screen, so a back press
 * can leave full screen first.
 */
package player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/** The player settings that every player shares: screen scale, volume and brightness. */
class PlayerConfig private constructor() {
    private var screenScale = ScreenScale.SCALE_SIZE_100

    fun getScreenScale(): ScreenScale = screenScale

    fun setScreenScale(scale: ScreenScale) {
        screenScale = scale
    }

    fun getVolume(context: Context): Int = audio(context).getStreamVolume(AudioManager.STREAM_MUSIC)

    fun setVolume(context: Context, volume: Int) {
        // Flags 0 set the volume without showing the system volume panel.
        audio(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    fun getMaxVolume(context: Context): Int = audio(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    /** The window's brightness from 0 to 255; while the window has none, the system's. */
    fun getBrightness(context: Context): Int {
        // A non-Activity context counts as -1, the same as a window that follows the system; a
        // window value of 0.5 returns (0.5 * 255).toInt() = 127.
        val brightness = (context as? Activity)?.window?.attributes?.screenBrightness ?: -1f
        return if (brightness < 0) Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        else (brightness * 255).toInt()
    }

    fun setBrightness(context: Context, brightness: Int) {
        val window = (context as? Activity)?.window ?: return
        // Assigning the attributes back is what applies the change; 255 gives 1.0, the maximum.
        window.attributes = window.attributes.apply { screenBrightness = brightness / 255f }
    }

    private fun audio(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The player that is in full screen, if any. */
    object Shared {
        /**
         * Null means no player is in full screen, so handleBackPress returns false and the caller
         * handles the press.
         */
        var fullScreenPlayer: BaseVideoPlayer? = null

        /** A player in full screen leaves it and takes the back press; releasePlayer also stops it. */
        fun handleBackPress(releasePlayer: Boolean): Boolean {
            val player = fullScreenPlayer ?: return false
            player.exitFullScreen()
            // Without a video player nothing is released, yet the press is still consumed.
            if (releasePlayer) player.getVideoPlayer()?.release()
            return true
        }
    }

    companion object {
        private val instance = PlayerConfig()

        fun getInstance(): PlayerConfig = instance
    }
}

enum class ScreenScale(val factor: Float) {
    SCALE_SIZE_50(0.5f), SCALE_SIZE_75(0.75f), SCALE_SIZE_100(1f), SCALE_SIZE_FULL(1f)
}

/** What a player plays, with the links of its "more" menu. */
class PlayInfo(val url: String, val title: String = "", private val moreLink: Map<String, Any?> = emptyMap()) {
    fun getMoreLink(): Map<String, Any?> = moreLink
}

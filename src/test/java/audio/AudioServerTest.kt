package audio

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.AudioServer
import com.zenbefen.android.lib_hogeview.view.audio.MusicPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testing.AppTestRunner
import testing.app
import testing.idleMain

@RunWith(AppTestRunner::class)
class AudioServerTest {
    private val songs = listOf(Audio("http://localhost/a.mp3", "a"), Audio("http://localhost/b.mp3", "b"))

    @Before
    fun media() {
        songs.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.url), ShadowMediaPlayer.MediaInfo(10_000, 0)) }
    }

    private fun start(): Pair<AudioServer, IMusicPlayerBridge> {
        val server = Robolectric.buildService(AudioServer::class.java).create().get()
        val bridge = IMusicPlayerBridge.Stub.asInterface(server.onBind(Intent()))
        bridge.setMusicList("list", songs)
        return server to bridge
    }

    private fun broadcast(action: String) {
        app().sendBroadcast(Intent(app().packageName + action))
        idleMain()
    }

    @Test
    fun aBoundServicePlaysSkipsSeeksAndTellsItsListeners() {
        val (_, bridge) = start()
        val statuses = mutableListOf<Int>()
        val changes = mutableListOf<Pair<Int, Int>>()
        bridge.registerOnStatusChangeListener(object : IOnStatusChangeListener.Stub() {
            override fun onStatusChange(status: Int) { statuses.add(status) }
        })
        bridge.registerOnMusicChangeListener(object : IOnMusicChangeListener.Stub() {
            override fun onMusicChange(position: Int, index: Int) { changes.add(position to index) }
        })
        assertEquals(2, bridge.musicCount)
        bridge.play()
        idleMain()
        assertTrue(bridge.isPlaying)
        bridge.playNext()
        idleMain()
        assertEquals(1, bridge.playingIndex)
        assertEquals(listOf(0 to 1), changes)
        assertTrue(bridge.isPlaying)
        bridge.setSeek(4000)
        idleMain()
        assertEquals(4000L, bridge.currentPosition)
        assertEquals(10_000L, bridge.duration)
        bridge.setPlaySpeed(1.5f)
        assertEquals(1.5f, bridge.playSpeed)
        bridge.pause()
        assertFalse(bridge.isPlaying)
        assertEquals(listOf(MusicPlayer.STATUS_PREPARING, MusicPlayer.STATUS_PLAYING, MusicPlayer.STATUS_PREPARING, MusicPlayer.STATUS_PLAYING, MusicPlayer.STATUS_PAUSED), statuses)
        assertEquals("b", bridge.getMusic(1).title)
        assertEquals("list", bridge.musicListId)
    }

    @Test
    fun prefixedBroadcastsPlayPauseAndSkip() {
        val (_, bridge) = start()
        broadcast(".play")
        assertTrue(bridge.isPlaying)
        broadcast(".pause")
        assertFalse(bridge.isPlaying)
        broadcast(".next")
        assertEquals(1, bridge.playingIndex)
        broadcast(".previous")
        assertEquals(0, bridge.playingIndex)
        broadcast("play")
        assertTrue(bridge.isPlaying)
        val receiver = shadowOf(app()).registeredReceivers.single { it.intentFilter.hasAction(app().packageName + ".play") }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags and Context.RECEIVER_NOT_EXPORTED)
    }

    @Test
    fun transientFocusLossPausesAndRegainedFocusResumes() {
        val (server, bridge) = start()
        bridge.play()
        idleMain()
        server.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(bridge.isPlaying)
        server.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(bridge.isPlaying)
        server.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        server.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(bridge.isPlaying)
    }

    @Test
    fun closeStopsTheServiceOrTellsItsStopListeners() {
        val (alone, _) = start()
        broadcast(".close")
        assertTrue(shadowOf(alone).isStoppedBySelf)
        alone.onDestroy()
        val (listened, bridge) = start()
        var told = 0
        bridge.registerOnStopListener(object : IOnStopServiceListener.Stub() {
            override fun onStopService() { told++ }
        })
        broadcast(".close")
        assertEquals(1, told)
        assertFalse(shadowOf(listened).isStoppedBySelf)
    }
}

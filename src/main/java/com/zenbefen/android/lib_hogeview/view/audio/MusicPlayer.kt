/*
 * Plays a music list on one MediaPlayer, loading the current item asynchronously. initialize must
 * run before anything plays. setMusicList then replaces the list and stops, play or playIndex
 * loads an item, and the prepared listener starts it when playWhenPrepared is set. The loading,
 * prepared and playWhenPrepared flags decide what play, pause, seekTo and the getters do at each
 * stage, and every state change is reported to the status callback as one of the STATUS constants.
 * After release, every call does nothing until initialize runs again.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.content.Context
import android.media.MediaPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import playback.BufferingCallback
import playback.MusicChangeCallback
import playback.StatusChangeCallback

/**
 * Plays a music list on MediaPlayer, one item at a time; when an item ends the next one plays.
 */
class MusicPlayer {
    /**
     * This is null before initialize and after release, and then load and the MediaPlayer calls
     * are skipped.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var musicListId: String? = null
    private val musicList = mutableListOf<Audio>()
    private var playingIndex = 0
    /**
     * This is true from prepareAsync until prepared or an error. It lets play wait for the load
     * under way instead of starting another.
     */
    private var loading = false
    /**
     * This gates seekTo, getDuration, getCurrentPosition and isPlaying, which report 0 or false
     * until it is true.
     */
    private var prepared = false
    /**
     * This decides whether a prepared item starts. pause and reset clear it, and play and
     * playIndex set it.
     */
    private var playWhenPrepared = false
    private var speed = 1f
    private var bufferedPercentage = 0
    private var bufferingCallback: BufferingCallback? = null
    private var musicChangeCallback: MusicChangeCallback? = null
    private var statusChangeCallback: StatusChangeCallback? = null

    fun initialize(context: Context) {
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                loading = false
                prepared = true
                if (playWhenPrepared) this@MusicPlayer.start()
            }
            setOnCompletionListener {
                status(STATUS_COMPLETED)
                // This wraps around: the last item's end plays index 0, so the list loops, and a
                // one-item list replays itself.
                playNext()
            }
            setOnBufferingUpdateListener { _, percent -> bufferedPercentage = percent }
            setOnInfoListener { _, what, _ ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> bufferingCallback?.onBufferingStart()
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> bufferingCallback?.onBufferingEnd()
                }
                // Returning false leaves the info to MediaPlayer's default handling.
                false
            }
            setOnErrorListener { _, _, _ ->
                loading = false
                status(STATUS_ERROR)
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener, which would move on to the next item. prepared keeps its
                // value here.
                true
            }
        }
    }

    fun setBufferingCallback(callback: BufferingCallback) {
        bufferingCallback = callback
    }

    fun setMusicChangeCallback(callback: MusicChangeCallback) {
        musicChangeCallback = callback
    }

    fun setStatusChangeCallback(callback: StatusChangeCallback) {
        statusChangeCallback = callback
    }

    fun setMusicList(id: String?, list: List<Audio>) {
        musicListId = id
        musicList.clear()
        musicList.addAll(list)
        playingIndex = 0
        // The list always starts at index 0 and stays stopped until play or playIndex is called.
        reset()
    }

    fun playIndex(index: Int) {
        // An out-of-range index is ignored, with no load and no callback.
        if (index !in musicList.indices) return
        val last = playingIndex
        playingIndex = index
        playWhenPrepared = true
        load()
        // This fires even when the index is unchanged. For example, playNext from 2 in a list of 3
        // reports (2, 0).
        musicChangeCallback?.onMusicChange(last, index)
    }

    fun play() {
        if (musicList.isEmpty()) return
        playWhenPrepared = true
        // There are three cases: a prepared item starts at once, a load under way starts on its
        // own through the prepared listener, and otherwise the current item is loaded.
        if (prepared) start() else if (!loading) load()
    }

    fun pause() {
        playWhenPrepared = false
        if (prepared && mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
        // PAUSED is reported even when nothing was playing.
        status(STATUS_PAUSED)
    }

    fun playNext() {
        // For example, with 3 items at index 2, (2 + 1) % 3 gives 0.
        if (musicList.isNotEmpty()) playIndex((playingIndex + 1) % musicList.size)
    }

    fun playPrevious() {
        // Adding the size keeps the value from going negative. For example, at index 0 of 3, (0 -
        // 1 + 3) % 3 gives 2.
        if (musicList.isNotEmpty()) playIndex((playingIndex - 1 + musicList.size) % musicList.size)
    }

    fun seekTo(milliSeconds: Int) {
        // A seek before the item is prepared is dropped, not saved for later.
        if (prepared) mediaPlayer?.seekTo(milliSeconds)
    }

    fun getMusicCount(): Int = musicList.size

    fun getDuration(): Long = if (prepared) mediaPlayer?.duration?.toLong() ?: 0L else 0L

    fun getCurrentPosition(): Long = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0L else 0L

    fun getBufferedPercentage(): Int = bufferedPercentage

    fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true

    /** The speed holds for every item; a playing item takes it at once. */
    fun setPlaySpeed(speed: Float) {
        this.speed = speed
        // When not playing, the speed is only stored, and start applies it.
        if (isPlaying()) applySpeed()
    }

    fun getPlaySpeed(): Float = speed

    fun reset() {
        mediaPlayer?.reset()
        loading = false
        prepared = false
        playWhenPrepared = false
        status(STATUS_IDLE)
    }

    fun getMusicListId(): String? = musicListId

    fun getPlayingIndex(): Int = playingIndex

    /**
     * This returns a copy, so callers cannot change the list that plays.
     */
    fun getMusicList(): List<Audio> = musicList.toList()

    fun getMusic(index: Int): Audio? = musicList.getOrNull(index)

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun load() {
        val player = mediaPlayer ?: return
        // MediaPlayer takes a data source only in its idle state, which reset returns it to,
        // whatever it was doing.
        player.reset()
        prepared = false
        try {
            player.setDataSource(musicList[playingIndex].url)
            loading = true
            // prepareAsync returns at once, and the prepared or error listener follows later.
            player.prepareAsync()
            status(STATUS_PREPARING)
        } catch (e: Exception) {
            loading = false
            status(STATUS_ERROR)
        }
    }

    private fun start() {
        mediaPlayer?.start()
        // At speed 1, the playback params are left untouched.
        if (speed != 1f) applySpeed()
        status(STATUS_PLAYING)
    }

    private fun applySpeed() {
        // setPlaySpeed calls this only while playing, and start applies it to an item it has just
        // started.
        mediaPlayer?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
    }

    private fun status(status: Int) {
        statusChangeCallback?.onStatusChange(status)
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_PREPARING = 1
        const val STATUS_PLAYING = 2
        const val STATUS_PAUSED = 3
        const val STATUS_COMPLETED = 4
        const val STATUS_ERROR = 5
    }
}

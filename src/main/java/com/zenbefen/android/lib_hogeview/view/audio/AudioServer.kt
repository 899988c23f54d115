/*
 * Runs a bound Android service that owns one MusicPlayer and shares it with clients through the
 * BridgeImp binder. Player events (buffering, track change and status) are sent out to remote
 * listeners kept in four RemoteCallbackLists. App-internal broadcasts also drive play, pause,
 * previous, next and close, and audio focus is requested before play and given up on pause.
 * onCreate builds the focus helper, receiver and player in that order, and onDestroy releases them
 * and sets player to null. Binder calls therefore check player before use.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import com.zenbefen.android.lib_hogeview.IMusicPlayerBridge
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

import audiofocus.AudioFocusHelper
import playback.BufferingCallback
import playback.MusicChangeCallback
import playback.StatusChangeCallback

class AudioServer : Service(), AudioManager.OnAudioFocusChangeListener, BufferingCallback,
    MusicChangeCallback, StatusChangeCallback {

    private var focusHelper: AudioFocusHelper? = null
    /**
     * Holds the last value passed to onAudioFocusChange, starting at 0. Its only use is to decide
     * whether a later focus gain should resume playback.
     */
    var focusState: Int = 0
    private var receiver: ActionReceiver? = null

    var player: MusicPlayer? = null

    var handler: Handler? = null
    var binder: BridgeImp? = null

    /**
     * These start as suffixes and become full action strings once registerActionReceiver adds the
     * package name, e.g. ".play" becomes "<package>.play". That method must run only once per
     * instance, or the prefix is added again.
     */
    var ACTION_PLAY = ".play"
    var ACTION_PAUSE = ".pause"
    var ACTION_PREVIOUS = ".previous"
    var ACTION_NEXT = ".next"
    var ACTION_CLOSE = ".close"

    /**
     * Each list tracks listeners registered through the binder. Every beginBroadcast must be
     * matched by finishBroadcast before the next broadcast on the same list.
     */
    private val stopListeners: RemoteCallbackList<IOnStopServiceListener> =
        RemoteCallbackList<IOnStopServiceListener>()
    private val statusListeners: RemoteCallbackList<IOnStatusChangeListener> =
        RemoteCallbackList<IOnStatusChangeListener>()
    private val bufferingListeners: RemoteCallbackList<IOnBufferingListener> =
        RemoteCallbackList<IOnBufferingListener>()
    private val musicChangeListeners: RemoteCallbackList<IOnMusicChangeListener> =
        RemoteCallbackList<IOnMusicChangeListener>()

    /**
     * Builds the full action names first, so that the filter and the equality checks in
     * ActionReceiver use the same prefixed strings.
     */
    private fun registerActionReceiver() {
        val packageName = application.packageName
        receiver = ActionReceiver()
        ACTION_PLAY = packageName + ACTION_PLAY
        ACTION_PAUSE = packageName + ACTION_PAUSE
        ACTION_PREVIOUS = packageName + ACTION_PREVIOUS
        ACTION_NEXT = packageName + ACTION_NEXT
        ACTION_CLOSE = packageName + ACTION_CLOSE
        val filter = IntentFilter()
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PREVIOUS)
        filter.addAction(ACTION_NEXT)
        filter.addAction(ACTION_CLOSE)
        // Not exported, so only this app (its own pending intents included) can send the actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    /**
     * Maps each prefixed action string to a service operation. Intents with an empty action, or an
     * action not in the list, are ignored.
     */
    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (TextUtils.equals(action, ACTION_PLAY)) {
                requestFocusAndPlay()
            } else if (TextUtils.equals(action, ACTION_PAUSE)) {
                pauseAndReleaseFocus()
            } else if (TextUtils.equals(action, ACTION_PREVIOUS)) {
                player!!.playPrevious()
            } else if (TextUtils.equals(action, ACTION_NEXT)) {
                player!!.playNext()
            } else if (TextUtils.equals(action, ACTION_CLOSE)) {
                // With no stop listeners registered, the service stops itself. Otherwise it only
                // notifies the listeners and leaves stopping to them. finishBroadcast comes before
                // stopSelf so the list is not left in the middle of a broadcast.
                val size = stopListeners.beginBroadcast()
                if (size <= 0) {
                    stopListeners.finishBroadcast()
                    this@AudioServer.stopSelf()
                } else {
                    var i = 0
                    while (i < size) {
                        try {
                            stopListeners.getBroadcastItem(i)?.onStopService()
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        i++
                    }
                    stopListeners.finishBroadcast()
                }
            }
        }

    }

    /**
     * Both steps are null-guarded, so this is a no-op before onCreate or after onDestroy has
     * cleared player.
     */
    fun pauseAndReleaseFocus() {
        if (player != null) {
            player!!.pause()
        }
        if (focusHelper != null) focusHelper!!.abandonAudioFocus()
    }

    /**
     * Focus is requested before play, so the system reports later focus changes to
     * onAudioFocusChange. The play call does not depend on the result of the request.
     */
    private fun requestFocusAndPlay() {
        if (player == null) {
            return
        }
        focusHelper!!.requestAudioFocus(this)
        player!!.play()
    }

    /**
     * Both loss kinds only pause and keep the focus request. A gain resumes playback only right
     * after a transient loss. For example, during a call LOSS_TRANSIENT is stored, then GAIN calls
     * requestFocusAndPlay. After a permanent LOSS, a later GAIN does not resume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d("info", "=====焦点问题===" + focusChange)
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS ->           //已经失去了焦点
                if (player != null) {
                    player!!.pause()
                }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT       //处于暂时失去焦点状态，待会儿可能重新获取焦点
            -> if (player != null) {
                player!!.pause()
            }

            AudioManager.AUDIOFOCUS_GAIN ->           //已经获得了焦点
                if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    requestFocusAndPlay()
                }
        }
        // Updated after the switch, so the GAIN branch compares against the previous state, not
        // the current one.
        this.focusState = focusChange
    }


    /**
     * Creates the binder once and returns the same instance for every bind.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (binder == null) {
            binder = BridgeImp()
        }
        return binder
    }

    /**
     * Notifies every registered buffering listener. A RemoteException from one listener is logged
     * and does not stop delivery to the rest.
     */
    override fun onBufferingStart() {
        val size = bufferingListeners.beginBroadcast()
        for (i in 0 until size) {
            try {
                bufferingListeners.getBroadcastItem(i)?.onBufferingStart()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        bufferingListeners.finishBroadcast()
    }

    override fun onBufferingEnd() {
        val size = bufferingListeners.beginBroadcast()
        for (i in 0 until size) {
            try {
                bufferingListeners.getBroadcastItem(i)?.onBufferingEnd()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        bufferingListeners.finishBroadcast()
    }

    /**
     * Gives clients the player operations. Incoming calls from other processes run on binder
     * threads. Most methods do nothing or return a default when player is null.
     */
    inner class BridgeImp : IMusicPlayerBridge.Stub() {
        override fun playIndex(index: Int) {
            if (player != null) {
                player!!.playIndex(index)
            }
        }

        /**
         * A null or empty list is ignored, so the current list stays loaded.
         */
        override fun setMusicList(musicListId: String?, musicList: MutableList<Audio>?) {
            if (player != null && !musicList.isNullOrEmpty()) {
                player!!.setMusicList(musicListId, musicList)
            }
        }

        override fun play() {
            requestFocusAndPlay()
        }

        /**
         * This path also gives up audio focus, while reset, seek and track changes do not touch
         * focus.
         */
        override fun pause() {
            if (player != null) {
                pauseAndReleaseFocus()
            }
        }

        override fun setSeek(milliSeconds: Int) {
            if (player != null) {
                player!!.seekTo(milliSeconds)
            }
        }

        /**
         * Here and in the next three getters, -1 means there is no player.
         */
        override fun getMusicCount(): Int {
            return if (player != null) {
                player!!.getMusicCount()
            } else -1
        }

        override fun getDuration(): Long {
            return if (player != null) {
                player!!.getDuration()
            } else -1
        }

        override fun getCurrentPosition(): Long {
            return if (player != null) {
                player!!.getCurrentPosition()
            } else -1
        }

        override fun getBufferedPercentage(): Int {
            return if (player != null) {
                player!!.getBufferedPercentage()
            } else -1
        }

        override fun isPlaying(): Boolean {
            return player?.isPlaying() ?: false
        }

        /**
         * Only adds a stack trace log. The exception is still thrown back to the binder framework.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            try {
                return super.onTransact(code, data, reply, flags)
            } catch (exception: Exception) {
                exception.printStackTrace()
                throw exception
            }
        }

        /**
         * A RuntimeException from the player (for example an unsupported speed) is logged and
         * swallowed, so the caller sees no error.
         */
        override fun setPlaySpeed(speed: Float) {
            try {
                if (player != null) {
                    player!!.setPlaySpeed(speed)
                }
            } catch (exception: RuntimeException) {
                exception.printStackTrace()
            }
        }

        /**
         * Returns 1f, normal speed, when there is no player or the player throws.
         */
        override fun getPlaySpeed(): Float {
            try {
                if (player != null) {
                    return player!!.getPlaySpeed()
                }
            } catch (exception: RuntimeException) {
                exception.printStackTrace()
            }
            return 1f
        }

        override fun reset() {
            if (player != null) {
                player!!.reset()
            }
        }

        override fun playNext() {
            if (player != null) {
                player!!.playNext()
            }
        }

        override fun playPrevious() {
            if (player != null) {
                player!!.playPrevious()
            }
        }

        override fun getMusicListId(): String? {
            return player?.getMusicListId()
        }

        /**
         * Returns 0 without a player, which cannot be told apart from the first item.
         */
        override fun getPlayingIndex(): Int {
            return player?.getPlayingIndex()?:0
        }

        override fun getMusicList(): List<Audio>? {
            return player?.getMusicList()
        }

        override fun getMusic(index: Int): Audio? {
            return player?.getMusic(index)
        }

        /**
         * RemoteCallbackList handles duplicate registration and drops listeners whose process has
         * died, so these are plain pass-throughs.
         */
        override fun registerOnMusicChangeListener(listener: IOnMusicChangeListener) {
            musicChangeListeners.register(listener)
        }

        override fun unregisterOnMusicChangeListener(listener: IOnMusicChangeListener) {
            musicChangeListeners.unregister(listener)
        }

        override fun unregisterOnStopListener(listener: IOnStopServiceListener) {
            stopListeners.unregister(listener)
        }

        override fun unregisterOnStatusChangeListener(listener: IOnStatusChangeListener) {
            statusListeners.unregister(listener)
        }

        override fun unregisterOnBufferingListener(listener: IOnBufferingListener) {
            bufferingListeners.unregister(listener)
        }

        override fun registerOnBufferingListener(listener: IOnBufferingListener) {
            bufferingListeners.register(listener)
        }

        override fun registerOnStatusChangeListener(listener: IOnStatusChangeListener) {
            statusListeners.register(listener)
        }

        override fun registerOnStopListener(listener: IOnStopServiceListener) {
            stopListeners.register(listener)
        }

    }


    /**
     * The focus helper and receiver are ready before the player exists. The three callbacks are
     * attached only after initialize, so player events reach the broadcast methods below.
     */
    override fun onCreate() {
        super.onCreate()
        focusHelper = AudioFocusHelper(applicationContext, this)
        handler = Handler(Looper.getMainLooper())
        registerActionReceiver()
        player = MusicPlayer()
        player!!.initialize(applicationContext)
        player!!.setBufferingCallback(this)
        player!!.setMusicChangeCallback(this)
        player!!.setStatusChangeCallback(this)
    }

    /**
     * player is set to null after release, so later binder calls and broadcasts get their
     * null-player defaults instead of using a released player.
     */
    override fun onDestroy() {
        focusHelper!!.abandonAudioFocus()
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
        if (player != null) {
            player!!.release()
            player = null
        }
        super.onDestroy()
    }

    /**
     * Forwards position and index unchanged to every music change listener, one at a time, logging
     * a RemoteException and moving on to the next listener.
     */
    override fun onMusicChange(position: Int, index: Int) {
        val size = musicChangeListeners.beginBroadcast()
        for (i in 0 until size) {
            try {
                musicChangeListeners.getBroadcastItem(i)?.onMusicChange(position, index)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        musicChangeListeners.finishBroadcast()

    }

    /**
     * Catches any Exception, not only RemoteException, so a failure in one listener cannot stop
     * the loop or skip finishBroadcast.
     */
    override fun onStatusChange(status: Int) {
        val size = statusListeners.beginBroadcast()
        for (i in 0 until size) {
            try {
                statusListeners.getBroadcastItem(i)?.onStatusChange(status)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        statusListeners.finishBroadcast()
    }

}

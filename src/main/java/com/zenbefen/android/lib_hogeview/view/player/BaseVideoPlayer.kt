/*
 * A video player view that a subclass completes with its layout and initView. init inflates the
 * layout, binds the views with the required ids, and hands surface events to a VideoPlayer, which
 * plays on MediaPlayer and calls back through PlayerListener. onPrepared starts playback at once,
 * and onStart and onCompletion keep the play button's selected state. Full screen moves the view
 * into the activity's decor view and saves its parent, index, layout params and orientation so
 * exitFullScreen can restore them. fitPicture scales the surface for the video's size, the view's
 * size and PlayerConfig's scale.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zenbefen.android.lib_hogeview.R
import logger.AppLogger
import player.PlayInfo
import player.PlayerConfig
import player.PlayerListener
import player.ScreenScale

/**
 * A video player view: the layout of getLayoutRes with a surface, a play button, a progress row
 * and an actions row. A tap on the surface hides or shows the controls; the full screen menu
 * switches between small and full screen, moving the player over its activity's window and back.
 * initView runs once the view is attached to a window.
 */
abstract class BaseVideoPlayer(context: Context) : FrameLayout(context), PlayerListener {
    protected val mContext: Context = context
    lateinit var progressLayout: View
    private val actionsLayout: ViewGroup
    private val controller: View
    private val playButton: View
    private val surfaceView: SurfaceView
    /**
     * This receives the view as its listener during construction, but callbacks come only once
     * play runs.
     */
    private val videoPlayer = VideoPlayer(this)
    private var initialized = false
    private var fullScreen = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Holds what enterFullScreen moved the view from. It is null while the view sits in its own
     * parent.
     */
    private var smallParent: ViewGroup? = null
    private var smallIndex = 0
    private var smallParams: ViewGroup.LayoutParams? = null
    private var smallOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    abstract fun getLayoutRes(): Int

    abstract fun initView(rootView: View)

    init {
        // getLayoutRes runs from the superclass constructor, before the subclass's own fields are
        // set, so it must return a constant. With attachToRoot true, root is this view and the
        // inflated layout is child 0.
        val root = LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
        progressLayout = root.findViewById(R.id.player_controller_progress)
        actionsLayout = root.findViewById(R.id.player_controller_actions)
        controller = root.findViewById(R.id.player_controller)
        playButton = root.findViewById(R.id.player_controller_play)
        surfaceView = root.findViewById(R.id.player_surface)
        // The surface's create and destroy events reach VideoPlayer, which attaches the surface to
        // MediaPlayer or detaches it.
        surfaceView.holder.addCallback(videoPlayer)
        // Each tap on the surface toggles the controller between visible and gone.
        surfaceView.setOnClickListener { controller.visibility = if (isMenuHidden()) VISIBLE else GONE }
        playButton.setOnClickListener { if (videoPlayer.isPlaying()) videoPlayer.pause() else videoPlayer.start() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving in or out of full screen detaches and reattaches the view. The flag keeps
        // initView to the first attach.
        if (!initialized) {
            initialized = true
            initView(getChildAt(0))
        }
    }

    fun getActionsLayout(): ViewGroup = actionsLayout

    /**
     * This is never null, despite the nullable type.
     */
    fun getVideoPlayer(): VideoPlayer? = videoPlayer

    fun isMenuHidden(): Boolean = controller.visibility != VISIBLE

    fun isFullScreen(): Boolean = fullScreen

    open fun onActionClick(view: View?) {
        if (view?.id == R.id.player_action_fullscreen) {
            if (fullScreen) exitFullScreen() else enterFullScreen()
        }
    }

    /** Moves the player over its activity's whole window, in landscape. */
    fun enterFullScreen() {
        fullScreen = true
        // This records the player that is in full screen, for code that looks it up through
        // PlayerConfig.
        PlayerConfig.Shared.fullScreenPlayer = this
        val activity = mContext as? Activity
        val from = parent as? ViewGroup
        // Without an activity context or a parent, only the flag, the shared record and
        // onEnterFullScreen change, and the view is not moved.
        if (activity != null && from != null) {
            smallParent = from
            // The index is saved so exitFullScreen puts the view back at the same place among its
            // siblings.
            smallIndex = from.indexOfChild(this)
            smallParams = layoutParams
            smallOrientation = activity.requestedOrientation
            // A view can have only one parent, so it must leave the old one before joining the
            // decor view.
            from.removeView(this)
            (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        onEnterFullScreen()
    }

    /** Puts the player back where it was, at its size and orientation. */
    fun exitFullScreen() {
        fullScreen = false
        // The record is cleared only if it points to this player, so another player's entry stays.
        if (PlayerConfig.Shared.fullScreenPlayer === this) PlayerConfig.Shared.fullScreenPlayer = null
        // When enterFullScreen moved nothing, smallParent is null and the view stays where it is.
        smallParent?.let {
            (parent as? ViewGroup)?.removeView(this)
            it.addView(this, smallIndex, smallParams)
            (mContext as Activity).requestedOrientation = smallOrientation
        }
        // Clearing it makes a second exitFullScreen leave the view where it is.
        smallParent = null
        onExitFullScreen()
    }

    open fun onEnterFullScreen() {}

    open fun onExitFullScreen() {}

    /** Sizes the picture to the scale; the choice is kept in PlayerConfig. */
    fun setPlayerScale(scale: ScreenScale) {
        PlayerConfig.getInstance().setScreenScale(scale)
        fitPicture()
    }

    /**
     * The picture takes the scale's share of the largest size that keeps the video's aspect in the
     * player (the player's own aspect until the video's size is known); SCALE_SIZE_FULL stretches
     * it over the whole player.
     */
    private fun fitPicture() {
        val scale = PlayerConfig.getInstance().getScreenScale()
        // With a full scale, an unknown video size or an unmeasured view, the scale's factor is
        // used on both axes as it is.
        if (scale == ScreenScale.SCALE_SIZE_FULL || videoWidth == 0 || width == 0 || height == 0) {
            surfaceView.scaleX = scale.factor
            surfaceView.scaleY = scale.factor
            return
        }
        // For example, with a 1080×608 view, a 640×480 video and factor 1, fit is min(1.6875,
        // 1.2667) = 1.2667, giving scaleX 640×1.2667/1080 ≈ 0.75 and scaleY 1.0. The scale pivots
        // on the surface's center by default.
        val fit = minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight) * scale.factor
        surfaceView.scaleX = videoWidth * fit / width
        surfaceView.scaleY = videoHeight * fit / height
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Full screen and rotation change the size, so the picture is fitted again.
        fitPicture()
    }

    open fun setScreenPlay(playBean: PlayInfo) {
        // VideoPlayer.play releases any earlier MediaPlayer first, so only one video plays in this
        // view.
        videoPlayer.play(playBean.url)
    }

    override fun onPrepared() {
        videoPlayer.start()
    }

    override fun onStart() {
        // The play button's selected state means playing and drives its icon.
        playButton.isSelected = true
    }

    override fun onCompletion() {
        playButton.isSelected = false
    }

    override fun onInfo(what: Int, extra: String) {
        AppLogger.debug("BaseVideoPlayer", "info $what $extra")
    }

    override fun onError(what: Int, extra: String) {
        playButton.isSelected = false
        AppLogger.error("BaseVideoPlayer", "error $what $extra")
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        AppLogger.debug("BaseVideoPlayer", "video size $width x $height")
        videoWidth = width
        videoHeight = height
        fitPicture()
    }

    override fun setBufferProgress(percent: Int) {
        AppLogger.debug("BaseVideoPlayer", "buffered $percent%")
    }
}

/** Plays a video on MediaPlayer and reports what happens to its listener. */
class VideoPlayer(private val listener: PlayerListener) : SurfaceHolder.Callback {
    /**
     * Each play replaces this with a new MediaPlayer. It is null before the first play and after
     * release.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var speed = 1f

    fun play(url: String) {
        release()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener { listener.onPrepared() }
        player.setOnCompletionListener { listener.onCompletion() }
        // Returning false leaves the info to MediaPlayer's default handling.
        player.setOnInfoListener { _, what, extra -> listener.onInfo(what, extra.toString()); false }
        // Returning true marks the error handled, so the completion listener is not also called.
        player.setOnErrorListener { _, what, extra -> listener.onError(what, extra.toString()); true }
        player.setOnVideoSizeChangedListener { _, width, height -> listener.onVideoSizeChanged(width, height) }
        player.setOnBufferingUpdateListener { _, percent -> listener.setBufferProgress(percent) }
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            // A data source that cannot be set is reported as error 0 with the exception's text.
            listener.onError(0, e.toString())
        }
    }

    fun start() {
        // Before play there is no MediaPlayer, so this does nothing and onStart is not called.
        val player = mediaPlayer ?: return
        player.start()
        // The speed is applied after start, and speed 1 leaves the params untouched.
        if (speed != 1f) player.playbackParams = player.playbackParams.setSpeed(speed)
        listener.onStart()
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    fun getSpeed(): Float = speed

    /** The speed holds for what plays next; a playing video takes it at once. */
    fun setSpeed(speed: Float) {
        this.speed = speed
        // When not playing, the speed is only stored, and start applies it.
        mediaPlayer?.takeIf { it.isPlaying }?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Hands the new surface to the current MediaPlayer, if there is one, so the video draws on
        // it.
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Detaching here keeps MediaPlayer from drawing on a surface that is gone.
        mediaPlayer?.setDisplay(null)
    }
}

/*
 * Adds two rows of action buttons to BaseVideoPlayer: a compact row for the small screen and a
 * labelled row for full screen. Each tapped button opens a popup. initView builds both rows from
 * the menu arrays and adds them to the actions layout. It then prepares two sets of layout params
 * for the progress layout and sends clicks from both rows to onActionClick. Entering or leaving
 * full screen swaps which row is visible and which params the progress layout uses. Volume and
 * brightness open seek-bar popups that write every change to PlayerConfig, while speed and scale
 * open selection lists whose positions map to fixed values.
 */
package player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView.MenuType.MENU_BRIGHT
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView.MenuType.MENU_FULLSCREEN
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView.MenuType.MENU_SCREEN
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView.MenuType.MENU_SPEED
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView.MenuType.MENU_VOLUME
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import com.zenbefen.android.lib_hogeview.view.player.VerticalSeekbar
import popup.DefaultPopupDecorator
import util.DimenUtil

class VideoPlayerMenus(context: Context) : BaseVideoPlayer(context) {

    private lateinit var headerMenuMore: ImageView
    /**
     * Nullable, but assigned in initView before anything else in this file reads it.
     */
    private var smallScreenActions: ActionMenuView? = null
    var fullScreenActions: ActionMenuView? = null

    /**
     * Set by initLayoutParams and read by onEnterFullScreen and onExitFullScreen. Reading either
     * one before initView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var smallScreenParams: RelativeLayout.LayoutParams
    private lateinit var fullScreenParams: RelativeLayout.LayoutParams

    override fun getLayoutRes(): Int = R.layout.video_player_layout

    /**
     * True while the user drags the volume seek bar and false once the drag ends. Nothing else in
     * this file sets it.
     */
    private var volumeTracking = false
    private var brightTracking = false

    private var volumePopup: SeekBarPopup? = null
    /**
     * Assigned only by createVolumePopup. showVolumePopup builds the popup before it touches this
     * field, so it is always set when read there.
     */
    private lateinit var mDialogVolumeProgressBar: VerticalSeekbar

    private var brightPopup: SeekBarPopup? = null
    private lateinit var mDialogBrightProgress: VerticalSeekbar

    /**
     * Built on first show and reused afterwards, so the item list and click listener are set up
     * only once.
     */
    private var speedMenu: SelectionPopup? = null
    private var scaleMenu: SelectionPopup? = null

    /**
     * initView reads both arrays once to build the rows.
     */
    private lateinit var smallScreenMenus: Array<ActionMenuView.MenuType>
    private lateinit var fullScreenMenus: Array<ActionMenuView.MenuType>
    /**
     * Replaced by bindHeaderMenu or setScreenPlay, whichever runs last.
     */
    var moreLink: Map<String, Any?> = mutableMapOf()
        private set

    override fun initView(rootView: View) {
        headerMenuMore = findViewById<ImageView>(R.id.player_header_menu_more)

        // The small row holds volume and full screen, and the full row holds volume, brightness,
        // screen and speed.
        smallScreenMenus = arrayOf(MENU_VOLUME, MENU_FULLSCREEN)
        fullScreenMenus = arrayOf(MENU_VOLUME, MENU_BRIGHT, MENU_SCREEN, MENU_SPEED)

        smallScreenActions = ActionMenuView(getContext())
        // The !! cannot fail here because the field was assigned on the line before.
        addMenuItems(smallScreenActions!!, smallScreenMenus, false)

        fullScreenActions = ActionMenuView(getContext())
        addMenuItems(fullScreenActions!!, fullScreenMenus, true)


        // Both rows live in the same actions layout, so their visibility alone decides which one
        // appears. The small row starts visible and the full row starts hidden.
        smallScreenActions?.apply {
            visibility = VISIBLE
            getActionsLayout().addView(this)
        }

        fullScreenActions?.apply {
            visibility = GONE
            getActionsLayout().addView(this)
        }

        // The layout params must exist before any full-screen switch. Click binding runs last,
        // once both rows are filled.
        initLayoutParams()
        bindMenuClicks()
    }

    fun setFullScreenMenus(menus: Array<ActionMenuView.MenuType>) {
        // Stores the array. Within this file only initView reads it, when building the rows.
        fullScreenMenus = menus
    }

    fun setSmallScreenMenus(menus: Array<ActionMenuView.MenuType>) {
        smallScreenMenus = menus
    }

    private fun bindMenuClicks() {
        smallScreenActions?.setOnMenuClick { onActionClick(it) }
        fullScreenActions?.setOnMenuClick { onActionClick(it) }
    }

    /**
     * Stores the link and wires the header button, but leaves its visibility alone; setScreenPlay
     * controls that.
     */
    fun bindHeaderMenu(link: Map<String, Any?>, action: () -> Unit) {
        moreLink = link
        headerMenuMore.setOnClickListener { action() }
    }

    /**
     * The base handling runs first, then the view id picks a popup. A null view, or any other id
     * such as the full-screen button, gets only the base handling. The !! holds because a non-null
     * id implies a non-null view.
     */
    override fun onActionClick(view: View?) {
        super.onActionClick(view)
        when (view?.id) {
            R.id.player_action_volume -> showVolumePopup(view!!)
            R.id.player_action_bright -> showBrightnessPopup(view!!)
            R.id.player_action_speed -> showSpeedPopup()
            R.id.player_action_screen -> showScalePopup()
        }
    }



    /**
     * In full screen the progress layout spans the full width above the play control, with a 15dp
     * bottom margin. In the small screen it is aligned vertically with the play control and sits
     * horizontally between the play control and the actions container, with no margin.
     */
    private fun initLayoutParams() {
        fullScreenParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        fullScreenParams.addRule(RelativeLayout.ABOVE, R.id.player_controller_play)
        fullScreenParams.bottomMargin = DimenUtil.dp2px(15)

        smallScreenParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        smallScreenParams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_controller_play)
        smallScreenParams.addRule(RelativeLayout.START_OF, R.id.player_controller_actions)
        smallScreenParams.addRule(RelativeLayout.END_OF, R.id.player_controller_play)
        smallScreenParams.bottomMargin = 0
    }

    private fun addMenuItems(
        menuActions: ActionMenuView,
        menus: Array<ActionMenuView.MenuType>?,
        isFullScreen: Boolean
    ) {
        // A null or empty array adds nothing, so the row stays empty.
        if (menus.isNullOrEmpty()) return

        // Full-screen items get the larger size and padding values. Both values are passed
        // straight to addMenu.
        val size = if (isFullScreen) 14 else 10
        val padding = if (isFullScreen) 15 else 8

        // Any menu type without a branch below adds nothing.
        menus.forEach {
            when (it) {
                // A text label is shown only in full screen; the small row passes an empty label.
                MENU_VOLUME -> menuActions.addMenu(
                    it, R.drawable.player_icon_volume, if (isFullScreen) "音量" else "", size = size, padding = padding)
                // The full-screen toggle is added without any label argument.
                MENU_FULLSCREEN -> menuActions.addMenu(
                    it,
                    R.drawable.player_icon_full_screen,
                    size = size,
                    padding = padding
                )
                MENU_BRIGHT -> menuActions.addMenu(
                    it,
                    R.drawable.player_icon_light,
                    if (isFullScreen) "亮度" else "",
                    size = size,
                    padding = padding
                )
                MENU_SCREEN -> menuActions.addMenu(
                    it,
                    R.drawable.player_icon_screen,
                    if (isFullScreen) "画面尺寸" else "",
                    size = size,
                    padding = padding
                )
                MENU_SPEED -> menuActions.addMenu(
                    it,
                    R.drawable.player_icon_speed,
                    if (isFullScreen) "倍速" else "",
                    size = size,
                    padding = padding
                )
            }
        }
    }

    override fun onEnterFullScreen() {
        super.onEnterFullScreen()
        smallScreenActions?.visibility = GONE
        // When menus are hidden the full row stays gone and the progress layout keeps its current
        // params.
        if (isMenuHidden()) {
            fullScreenActions?.visibility = GONE

        } else {
            fullScreenActions?.visibility = VISIBLE
            progressLayout.layoutParams = fullScreenParams
        }
    }

    override fun onExitFullScreen() {
        super.onExitFullScreen()
        smallScreenActions?.visibility = VISIBLE
        fullScreenActions?.visibility = GONE
        // The small-screen params are restored every time, even if entering full screen left them
        // unchanged.
        progressLayout.layoutParams = smallScreenParams
    }

    /**
     * Positions follow the item order in showSpeedPopup, from 3.0x at 0 down to 0.75x at 5. A
     * speed of 1.25f gives 3, for example. A null player or any speed not listed exactly gives 4,
     * the 1.0x item.
     */
    private fun getSpeedSelectPos(): Int {
        val speed = getVideoPlayer()?.getSpeed()
        return when (speed) {
            0.75f -> 5
            1.0f -> 4
            1.25f -> 3
            1.5f -> 2
            2.0f -> 1
            3.0f -> 0
            else -> 4
        }
    }

    /**
     * SCALE_SIZE_100, and any scale not listed, gives position 2, matching the order in
     * showScalePopup.
     */
    private fun getScreenScalePos(): Int {
        return when (PlayerConfig.getInstance().getScreenScale()) {
            ScreenScale.SCALE_SIZE_50 -> 0
            ScreenScale.SCALE_SIZE_75 -> 1
            ScreenScale.SCALE_SIZE_FULL -> 3
            else -> 2
        }
    }

    override fun setScreenPlay(playBean: PlayInfo) {
        super.setScreenPlay(playBean)
        moreLink = playBean.getMoreLink()
        // The header "more" button shows only when the play info carries a non-empty link map.
        headerMenuMore.visibility = if (moreLink.isNullOrEmpty()) GONE else VISIBLE
    }

    /**
     * A progress of 0 or below switches both rows to the mute icon. Both rows are updated so they
     * still match after a full-screen switch.
     */
    private fun updateVolumeIcon(progress: Int) {
        if (progress <= 0) {
            smallScreenActions?.setMenuIcon(MENU_VOLUME, R.drawable.player_icon_mute)
            fullScreenActions?.setMenuIcon(MENU_VOLUME, R.drawable.player_icon_mute)
        } else {
            smallScreenActions?.setMenuIcon(MENU_VOLUME, R.drawable.player_icon_volume)
            fullScreenActions?.setMenuIcon(MENU_VOLUME, R.drawable.player_icon_volume)

        }
    }

    // ----------------------------------------------------------------  Popups ----------------------------------------------------------------

    private fun showSpeedPopup() {
        if (speedMenu == null) {
            speedMenu = SelectionPopup()
            speedMenu?.apply {
                setItems(
                    arrayListOf("3.0x", "2.0x", "1.5x", "1.25x", "1.0x", "0.75x")
                )
                setOnItemClickListener(object : SelectionPopup.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Each position maps to the speed label at the same index. An unknown
                        // position leaves the speed unchanged but is still marked selected, and
                        // the popup still closes.
                        when (position) {
                            0 -> getVideoPlayer()?.setSpeed(3.0f)
                            1 -> getVideoPlayer()?.setSpeed(2.0f)
                            2 -> getVideoPlayer()?.setSpeed(1.5f)
                            3 -> getVideoPlayer()?.setSpeed(1.25f)
                            4 -> getVideoPlayer()?.setSpeed(1.0f)
                            5 -> getVideoPlayer()?.setSpeed(0.75f)
                        }
                        speedMenu!!.setSelectedPosition(position)
                        speedMenu!!.dismiss()
                    }
                })
            }
        }
        speedMenu?.apply {
            // The selection is read from the player on every show, so a speed changed elsewhere is
            // reflected.
            setSelectedPosition(getSpeedSelectPos())
            show(mContext)
        }
    }

    private fun showScalePopup() {
        if (scaleMenu == null) {
            scaleMenu = SelectionPopup()
            scaleMenu?.apply {
                setItems(arrayListOf("50%", "75%", "100%", "满屏"))
                setOnItemClickListener(object : SelectionPopup.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        when (position) {
                            0 -> setPlayerScale(ScreenScale.SCALE_SIZE_50)
                            1 -> setPlayerScale(ScreenScale.SCALE_SIZE_75)
                            2 -> setPlayerScale(ScreenScale.SCALE_SIZE_100)
                            3 -> setPlayerScale(ScreenScale.SCALE_SIZE_FULL)
                        }
                        scaleMenu!!.setSelectedPosition(position)
                        scaleMenu!!.dismiss()
                    }
                })
            }
        }
        scaleMenu?.apply {
            setSelectedPosition(getScreenScalePos())
            show(mContext)
        }
    }

    private fun showVolumePopup(anchor: View) {
        // Holds the current volume from getVolume, not the maximum. It is applied to the seek bar
        // after the popup shows.
        val max = PlayerConfig.getInstance().getVolume(mContext)
        if (volumePopup == null) {
            // Creating the popup also assigns mDialogVolumeProgressBar, which the post below
            // relies on.
            createVolumePopup()
        }
        volumePopup?.apply {
            if (!isShowing) {
                val location = IntArray(2)
                anchor.getLocationOnScreen(location)
                // This centers the popup over the anchor. For example, with the anchor at x=500
                // and 40px wide and the popup 114px wide, xOffset = 500 - 37 = 463.
                var xOffset = location[0] - (width - anchor.width) / 2
                val yOffset = location[1]
                // Subtracting the popup height puts the popup's bottom edge on the anchor's top
                // edge.
                showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset - this.height)
                showAtLocation(anchor, Gravity.TOP, 0, 0)
            }
            // Setting progress after layout fires onProgressChanged. That writes the same volume
            // back to PlayerConfig and refreshes the icon.
            mDialogVolumeProgressBar.post { mDialogVolumeProgressBar.progress = max }
        }
    }

    /**
     * The view is inflated with no parent, so it takes its size from the popup, which is 38dp by
     * 126dp.
     */
    private fun createVolumePopup() {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.player_dialog_seekbar, null)
        mDialogVolumeProgressBar = view.findViewById(R.id.dialog_seekbar)
        mDialogVolumeProgressBar.thumb =
            ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        volumePopup = SeekBarPopup(
            mContext,
            view,
            DimenUtil.dp2px(38),
            DimenUtil.dp2px(126)
        )
        // The max is set before the listener is attached, so this change triggers no callback.
        mDialogVolumeProgressBar.max = PlayerConfig.getInstance().getMaxVolume(mContext)
        mDialogVolumeProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateVolumeIcon(progress)
                // Every progress change is written to the config at once, whether it comes from
                // the user or from code.
                PlayerConfig.getInstance().setVolume(mContext, progress)
            }


            override fun onStartTrackingTouch(seekBar: SeekBar) {
                volumeTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                volumeTracking = false
            }
        })
    }


    private fun showBrightnessPopup(anchor: View) {
        // Holds the current brightness from getBrightness, applied to the seek bar after the popup
        // shows.
        val max = PlayerConfig.getInstance().getBrightness(mContext)
        if (brightPopup == null) {
            createBrightPopup()
        }
        brightPopup?.apply {
            if (!isShowing) {
                val location = IntArray(2)
                anchor.getLocationOnScreen(location)
                var xOffset = location[0] - (width - anchor.width) / 2
                val yOffset = location[1]
                showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset - this.height)
                showAtLocation(anchor, Gravity.TOP, 0, 0)
            }
            mDialogBrightProgress.post { mDialogBrightProgress.progress = max }
        }
    }

    private fun createBrightPopup() {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.player_dialog_seekbar, null)
        mDialogBrightProgress = view.findViewById(R.id.dialog_seekbar)
        mDialogBrightProgress.thumb =
            ContextCompat.getDrawable(mContext, R.drawable.player_seek_thumb)
        brightPopup = SeekBarPopup(
            mContext,
            view,
            DimenUtil.dp2px(38),
            DimenUtil.dp2px(126)
        )
        // Progress runs from 0 to 255, and each value goes directly to setBrightness.
        mDialogBrightProgress.max = 255
        mDialogBrightProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The new brightness is written to PlayerConfig on every change, including the one
                // that showBrightnessPopup triggers through code.
                PlayerConfig.getInstance().setBrightness(mContext, progress)
            }


            override fun onStartTrackingTouch(seekBar: SeekBar) {
                brightTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                brightTracking = false
            }
        })
    }

    /**
     * Wraps a seek-bar view in a focusable popup that can be dismissed by touching outside it. A
     * negative width or height becomes WRAP_CONTENT. The transparent background gives the popup a
     * non-null background, so outside touches can close it. The decorator runs last, after the
     * content view is set.
     */
    private inner class SeekBarPopup(
        context: Context,
        contentView: View,
        width: Int,
        height: Int
    ) :
        PopupWindow(context) {
        init {
            setHeight(if (height < 0) ViewGroup.LayoutParams.WRAP_CONTENT else height)
            setWidth(if (width < 0) ViewGroup.LayoutParams.WRAP_CONTENT else width)
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(contentView)
            DefaultPopupDecorator().decorate(popupWindow = this)
        }
    }

}

/*
 * Builds a row of player menus, each a TextView with the type's fixed id. setMenuIcon finds a menu
 * by that id, and the one click listener gets the clicked view and tells menus apart by id, as
 * BaseVideoPlayer.onActionClick does for player_action_fullscreen. If one type is added twice, two
 * views share an id, and findViewById returns the first.
 */
package com.zenbefen.android.lib_hogeview.view.player

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.R
import util.DimenUtil

/** A bar of player menus, each an icon with an optional label. */
class ActionMenuView(context: Context) : LinearLayout(context) {
    enum class MenuType(val viewId: Int) {
        MENU_VOLUME(R.id.player_action_volume),
        MENU_FULLSCREEN(R.id.player_action_fullscreen),
        MENU_BRIGHT(R.id.player_action_bright),
        MENU_SCREEN(R.id.player_action_screen),
        MENU_SPEED(R.id.player_action_speed)
    }

    private var onMenuClick: ((View) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // Menus pack at the end of the row and are centered vertically.
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
    }

    /** [size] is the label's text size in sp and [padding] the menu's side padding in dp. */
    fun addMenu(type: MenuType, icon: Int, text: String = "", size: Int, padding: Int) {
        val item = TextView(context).apply {
            id = type.viewId
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
            compoundDrawablePadding = DimenUtil.dp2px(4)
            // The relative form puts the icon at the start side: the left in left-to-right layouts
            // and the right in right-to-left ones.
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            setPadding(DimenUtil.dp2px(padding), 0, DimenUtil.dp2px(padding), 0)
            // The listener is read at click time, so setOnMenuClick may be called before or after
            // addMenu.
            setOnClickListener { onMenuClick?.invoke(it) }
        }
        addView(item, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnMenuClick(listener: (View) -> Unit) {
        onMenuClick = listener
    }

    fun setMenuIcon(type: MenuType, icon: Int) {
        // A type that was never added is skipped.
        findViewById<TextView>(type.viewId)?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    }
}

/*
 * Builds one equal-width text tab per tab item of the main config and tracks the selected index.
 * Selection is shown through each child's selected state, which the tab_text color state list
 * turns into a color. A click only reports the index through onItemClick: the listener must call
 * setItemSelected to move the selection.
 */
package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_hogeview.R

/**
 * The tab bar: one item a tab of the main config, the start sign's tab selected at first.
 */
class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var onItemClick: OnItemClickListener? = null
    private var current = 0

    init {
        orientation = HORIZONTAL
        val tabbar = AppFramework.mainJsonModel?.tabbar
        // Width 0 with weight 1 gives every tab the same share of the bar.
        tabbar?.items.orEmpty().forEachIndexed { index, item ->
            addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                setOnClickListener { onItemClick?.onClick(index) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // For example, with items [home, news, mine] and startSign "news", tab 1 is selected. With
        // no match, indexOfFirst gives -1, which is raised to 0, and with no items, index 0
        // selects nothing.
        setItemSelected(tabbar?.items.orEmpty().indexOfFirst { it.sign == tabbar?.base?.startSign }.coerceAtLeast(0))
    }

    fun getCurrentSelect(): Int = current

    /**
     * No range check is made: an index outside the tabs clears every tab but is still stored as
     * current.
     */
    fun setItemSelected(index: Int) {
        current = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }

    interface OnItemClickListener {
        fun onClick(index: Int)
    }
}

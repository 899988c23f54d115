/*
 * Shows text rows in a focusable pop-up at the screen's end, marks one row as selected and reports
 * a tap with the row's index. setItems must come before show, which builds the rows afresh each
 * time; the listener and the selection may be set before or after.
 */
package player

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenbefen.android.lib_hogeview.R
import popup.DefaultPopupDecorator
import util.DimenUtil

/** A list of rows at the screen's end, the selected row marked. */
class SelectionPopup {
    private val items = mutableListOf<String>()
    /**
     * -1 marks no row.
     */
    private var selectedPosition = -1
    private var listener: OnItemClickListener? = null
    private var popup: PopupWindow? = null
    private var rows: LinearLayout? = null

    fun setItems(items: List<String>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Before show there are no rows, so the position is only stored; afterwards only the row
        // at position is selected, and none when it is out of range.
        rows?.let { for (i in 0 until it.childCount) it.getChildAt(i).isSelected = i == position }
    }

    fun show(context: Context) {
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#CC000000"))
        }
        items.forEachIndexed { index, item ->
            list.addView(TextView(context).apply {
                text = item
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                setPadding(DimenUtil.dp2px(40), DimenUtil.dp2px(12), DimenUtil.dp2px(40), DimenUtil.dp2px(12))
                // The index is fixed when the row is built, while the listener is read at tap
                // time.
                setOnClickListener { listener?.onItemClick(it, index) }
            })
        }
        rows = list
        // Gives the new rows the stored selection.
        setSelectedPosition(selectedPosition)
        popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            DefaultPopupDecorator().decorate(popupWindow = this)
            // The context must be an Activity; the cast throws otherwise.
            showAtLocation((context as Activity).window.decorView, Gravity.END, 0, 0)
        }
    }

    fun dismiss() {
        popup?.dismiss()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}

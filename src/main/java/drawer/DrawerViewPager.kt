/*
 * Wraps a ViewPager2 in a FrameLayout so that layouts can place it as one view. Its input flag,
 * offscreen limit, current item and adapter are properties that read and write straight through to
 * the pager. closeDrawer moves by the action's step with a smooth scroll. For example, with pages
 * 0, 1 and 2 and home at 1, RIGHT_CLOSE from 2 lands on 1.
 */
package drawer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The home pager: the home page between its drawer pages, on a ViewPager2.
 */
class DrawerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The pager is built and added in the property initializer, so it exists, filling the frame,
     * before any property below is used.
     */
    private val pager = ViewPager2(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var isUserInputEnabled: Boolean
        get() = pager.isUserInputEnabled
        set(value) {
            pager.isUserInputEnabled = value
        }

    var offScreenPageLimit: Int
        get() = pager.offscreenPageLimit
        set(value) {
            // ViewPager2 accepts only a value of at least 1 or OFFSCREEN_PAGE_LIMIT_DEFAULT and
            // throws IllegalArgumentException for any other.
            pager.offscreenPageLimit = value
        }

    var currentItem: Int
        get() = pager.currentItem
        set(value) {
            pager.currentItem = value
        }

    var adapter: RecyclerView.Adapter<*>?
        get() = pager.adapter
        set(value) {
            // ViewPager2 requires the adapter's item views to fill the pager with match_parent and
            // throws when a page is laid out otherwise.
            pager.adapter = value
        }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        pager.setCurrentItem(item, smoothScroll)
    }

    /** Moves from a drawer page one page towards the home page. */
    fun closeDrawer(action: DrawerAction) {
        // No bounds check is needed here because ViewPager2 clamps the index to the adapter's
        // range and ignores the call when the adapter is empty or missing.
        pager.setCurrentItem(pager.currentItem + action.step, true)
    }
}

/*
 * Maps a transition's name to the enterAnim and exitAnim pair that a page switch uses.
 */
package transition

import com.zenbefen.android.lib_architecture.R

/**
 * How a page opens: embed in the tab bar, push from the side, present or presentFloat from the
 * bottom, or with no animation.
 */
enum class PageTransition {
    embed, push, present, presentFloat, none;

    companion object {
        /** The enterAnim and exitAnim of the named transition, for opening or (enter false) closing. */
        fun animations(name: String, enter: Boolean): Map<String, Int> {
            val (inAnim, outAnim) = when (name) {
                push.name -> R.anim.slide_in_right to R.anim.slide_out_right
                present.name, presentFloat.name -> R.anim.slide_in_bottom to R.anim.slide_out_bottom
                else -> R.anim.no_anim to R.anim.no_anim
            }
            // Only the moving page animates. Opening with push gives enterAnim slide_in_right and
            // exitAnim no_anim, and closing gives no_anim and slide_out_right; embed, none and
            // unknown names give no_anim both ways.
            return if (enter) mapOf("enterAnim" to inAnim, "exitAnim" to R.anim.no_anim)
            else mapOf("enterAnim" to R.anim.no_anim, "exitAnim" to outAnim)
        }
    }
}

/*
 * DrawerViewPager.closeDrawer adds each step to the current page index, so LEFT_CLOSE from page 0
 * goes to page 1.
 */
package drawer

/** Closing the left drawer page moves right, closing the right one moves left. */
enum class DrawerAction(val step: Int) {
    LEFT_CLOSE(1), RIGHT_CLOSE(-1)
}

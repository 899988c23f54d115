/*
 * Gives a pop-up the dialog animation for showing and hiding, and an 8-pixel elevation shadow.
 */
package popup

import android.widget.PopupWindow

/** The look that the player's pop-ups share: a dialog's animation and a raised shadow. */
class DefaultPopupDecorator {
    fun decorate(popupWindow: PopupWindow) {
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        popupWindow.elevation = 8f
    }
}

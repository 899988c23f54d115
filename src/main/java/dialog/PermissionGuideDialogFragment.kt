/*
 * Shows a guide for one PermissionType. The type's message fills the message view. update asks for
 * the type's permission through PermissionHelper.request, and close records in preferences that
 * the guide is off; both then dismiss the dialog. The dialog itself never checks isGuideDisabled
 * or isGranted before it shows.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.lib_architecture.R
import permission.PermissionHelper
import permission.PermissionType

/** Explains the permission of [type]: open asks for it, "not again" turns the guide off. */
class PermissionGuideDialogFragment(val type: PermissionType = PermissionType.notification) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_permission_guide, container, false)
        // The Int overload of setText takes a string resource id, which type.message holds.
        view.findViewById<TextView>(R.id.message).setText(type.message)
        view.findViewById<View>(R.id.update).setOnClickListener {
            PermissionHelper.request(type)
            dismiss()
        }
        view.findViewById<View>(R.id.close).setOnClickListener {
            PermissionHelper.disableGuide()
            dismiss()
        }
        return view
    }
}

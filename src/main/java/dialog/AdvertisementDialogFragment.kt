/*
 * Shows a downloaded ad image in a dialog with no title and no background. onCreate picks the
 * style, and onCreateView inflates the layout, loads the file at path into its image view through
 * ImageLoader and makes close dismiss the dialog.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.zenbefen.android.lib_architecture.R
import utils.ImageLoader
import java.io.File

/** The home screen's ad pop-up: the downloaded image at [path]; close dismisses it. */
class AdvertisementDialogFragment(val path: String = "") : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.NoBackgroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_advertisement, container, false)
        ImageLoader.load(requireContext(), File(path), view.findViewById<ImageView>(R.id.imageView))
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        return view
    }
}

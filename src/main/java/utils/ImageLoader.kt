/*
 * Loads an image file into an ImageView with Glide, tied to the context's lifecycle.
 */
package utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

object ImageLoader {
    fun load(context: Context, file: File, imageView: ImageView) {
        Glide.with(context).load(file).into(imageView)
    }
}

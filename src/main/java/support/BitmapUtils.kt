package support

import android.graphics.Bitmap

object BitmapUtils {
    fun decode(source: String): Bitmap? = zc.BitmapUtils.decode(source)
}

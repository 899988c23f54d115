/*
 * Turns base64 text or a file path into a Bitmap; decode tries the path first and turns every
 * failure into null.
 */
package support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Bitmap decoding.
 */
object BitmapUtils {
    /** Decodes base64 text, with or without a "data:...;base64," head; throws on anything else. */
    fun stringToBitmap(value: String): Bitmap {
        // Without a "base64," marker the whole text is decoded; Base64.decode throws on text that
        // is not base64.
        val bytes = Base64.decode(value.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalArgumentException("not an image")
    }

    /** A path of an existing file decodes from the file; anything else is read as base64; null when neither is an image. */
    fun decode(source: String): Bitmap? =
        if (java.io.File(source).isFile) BitmapFactory.decodeFile(source) else runCatching { stringToBitmap(source) }.getOrNull()
}

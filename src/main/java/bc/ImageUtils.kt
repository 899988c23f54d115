package bc

import app.common.util.CommonMethods

object ImageUtils {
    /** The image file as base64. */
    fun getImageData(path: String): String = CommonMethods.encodeFileToBase64(path)
}

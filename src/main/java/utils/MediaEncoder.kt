/*
 * Reads an image or video file at a path as Base64 text through CommonMethods.
 */
package utils

import app.common.util.CommonMethods

object MediaEncoder {
    fun encodeImage(path: String): String? = CommonMethods.encodeFileToBase64(path)

    fun encodeVideo(path: String): String = CommonMethods.encodeFileToBase64(path)
}

/*
 * Turns a media picker result into a JSON string for a suspended caller. Each selected item
 * becomes an object holding filePath, name, size as a string, mime type and encoded image data.
 * The continuation is resumed once, from either onResult or onCancel.
 */
package app.common.util

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.MediaEncoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ImageListJsonCallback(private val continuation: Continuation<String>) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val resultArr = JSONArray()

        result?.let {
            it.forEach { media ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("filePath", media?.realPath ?: "")
                    jsonObject.put("name", media?.fileName ?: "")
                    jsonObject.put("size", (media?.size ?: 0L).toString())
                    jsonObject.put("type", media?.mimeType ?: "")
                    jsonObject.put("imageData", media?.let {
                        // A blank realPath skips the encoder and stores "". A null encoder result
                        // also becomes "".
                        if (it.realPath.isBlank())
                            ""
                        else
                            MediaEncoder.encodeImage(media.realPath) ?: ""
                    } ?: "")
                    resultArr.put(jsonObject)
                } catch (e: JSONException) {
                    // A JSONException drops only this item, and the loop goes on with the rest.
                    e.printStackTrace()
                }
            }
        }

        // A null list, an empty list or a list where every item failed all give "". Two good
        // images give "[{…},{…}]".
        continuation.resume(if (resultArr.length() == 0) "" else resultArr.toString())
    }

    override fun onCancel() {
        continuation.resume("")
    }
}

package app.common.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.UtilsTransActivity
import com.blankj.utilcode.util.i_2
import com.bumptech.glide.Glide
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.lib_architecture.model.ShareModel
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.luck.picture.lib.entity.LocalMedia
import account.AccountManager
import account.MediaType
import account.SharePlatform
import tc.DownloadObserver
import zb.AppLogger
import zc.BitmapUtils
import bc.ImageUtils
import bc.JsonUtils
import bc.ResourceUtils
import ne.ResultCallbackListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class CommonMethods {

    companion object {

        /**
         * Delivers the first picked item as a JSON string with keys imagePath and imageData. Only
         * the first item of the list is used.
         */
        class ImagePickCallback(
            private val continuation: Continuation<String>
        ) : ResultCallbackListener<LocalMedia> {
            override fun onResult(list: ArrayList<LocalMedia>?) {
                try {
                    val localMedia = list?.getOrNull(0)
                    val imagePath = localMedia?.I() ?: ""
                    if (imagePath.isBlank()) {
                        return
                    }

                    val jsonObject = JSONObject()
                    jsonObject.put("imagePath", imagePath)
                    jsonObject.put("imageData", ImageUtils.getImageData(imagePath))
                    continuation.resume(jsonObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                    continuation.resume("")
                }
            }

            /**
             * A cancelled pick resumes with an empty string, the same value used for a JSON
             * failure.
             */
            override fun onCancel() {
                continuation.resume("")
            }
        }

        object PermissionRationaleDialog : i_2.c_2 {
            override fun a(
                activity: UtilsTransActivity,
                permissions: List<String>,
                shouldRequest: i_2.c_2.a_2
            ) {
                // Agreeing passes true to shouldRequest.a and cancelling passes false. Each button
                // hands over its own listener.
                AlertDialog.Builder(activity)
                    .setTitle(ResourceUtils.getString(R.string.hmas_permission_apply))
                    .setMessage(ResourceUtils.getString(R.string.hmas_apply_read_write_permissions_tip))
                    .setPositiveButton(ResourceUtils.getString(R.string.hmas_agree), RequestAgreeListener(shouldRequest))
                    .setNegativeButton(ResourceUtils.getString(R.string.hmas_cancel), RequestDenyListener(shouldRequest))
                    .show()
            }

            class RequestAgreeListener(
                private val shouldRequest: i_2.c_2.a_2
            ) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    shouldRequest.a(true)
                }
            }

            class RequestDenyListener(
                private val shouldRequest: i_2.c_2.a_2
            ) : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    shouldRequest.a(false)
                }
            }
        }

        class PermissionResultCallback(
            private val continuation: Continuation<Boolean>
        ) : i_2.g_2 {
            override fun a(
                allGranted: Boolean,
                granted: List<String>,
                deniedForever: List<String>,
                denied: List<String>
            ) {
                // allGranted is checked first, so a full grant resumes true even if the other
                // lists are not empty.
                when {
                    allGranted -> {
                        continuation.resume(true)
                    }
                    deniedForever.isNotEmpty() -> {
                        i_2.w()
                        continuation.resume(false)
                    }
                }
            }
        }

        /**
         * Builds a ShareModel from string params and passes it to the callback. The Glide branch
         * blocks, so this must not run on the main thread.
         */
        class ShareParamsBuilder(
            private val params: Map<String, String>,
            private val activity: Activity,
            private val callback: (ShareModel) -> Unit
        ) : () -> Unit {
            override fun invoke() {
                val shareModel = ShareModel()
                shareModel.contentType = MediaType.parse(params["contentType"])
                params["shareTitle"]?.let { shareModel.title = it }
                params["shareBrief"]?.let { shareModel.description = it }
                params["shareLink"]?.let { shareModel.shareUrl = it }
                params["shareImageURL"]?.let { shareModel.shareImageURL = it }
                shareModel.shareType = SharePlatform.parse(params["shareType"])
                // SharePlatform.parse must return non-null for the shareType value, or the
                // non-null assertion throws before the callback runs.
                shareModel.brand = SharePlatform.getPlatformName(shareModel.shareType!!)

                val fixedImageRaw = AppConfigManager.getMainJsonModel()
                    ?.basicProperty
                    ?.takeIf { it.has("shareFixedImage") }
                    ?.get("shareFixedImage")
                    ?.getAsString()
                    .orEmpty()

                // A configured fixed share image replaces the page image for non-image content
                if (fixedImageRaw.isNotEmpty() && shareModel.contentType != MediaType.Image) {
                    // With a resource root of "/r" and a raw value of "a.png", this gives
                    // "/r/images/global/a.png" on a "/" separator.
                    val fixedImagePath = when {
                        AppConfigManager.getResourceRootPath()?.isNotEmpty() == true -> {
                            "${AppConfigManager.getResourceRootPath()}${File.separator}images${File.separator}global${File.separator}$fixedImageRaw"
                        }
                        else -> ""
                    }

                    // If neither source decodes, the app icon is used, so thumbData and shareImage
                    // are never null on this branch.
                    val bitmap = (if (fixedImagePath.isEmpty()) {
                        loadGlobalBitmap(fixedImageRaw)
                    } else {
                        BitmapFactory.decodeFile(fixedImagePath)
                    }) ?: BitmapFactory.decodeResource(
                        activity.resources,
                        com.zenbefen.android.lib_architecture.R.mipmap.appicon
                    )
                    shareModel.thumbData = bitmap
                    shareModel.shareImage = bitmap
                } else {
                    // This decode runs first, and the branches below may overwrite it with the app
                    // icon or a downloaded bitmap.
                    val shareImageAbsPath = params["shareImageAbsPath"]
                    shareImageAbsPath?.let {
                        shareModel.shareImageAbsPath = it
                        shareModel.shareImage = BitmapFactory.decodeFile(it)
                        shareModel.thumbData = BitmapFactory.decodeFile(it)
                    }

                    // The shareImageType key is required. If it is missing, the assertion throws
                    // and the callback is never called.
                    val shareImageType = params["shareImageType"]!!
                    val shareImageUrl = shareModel.shareImageURL
                    // If the URL is set but the type is not "networkURL", the images decoded from
                    // shareImageAbsPath are kept, and may be null.
                    when {
                        shareImageUrl.isNullOrEmpty() -> {
                            val bitmap = BitmapFactory.decodeResource(
                                activity.resources,
                                com.zenbefen.android.lib_architecture.R.mipmap.appicon
                            )
                            shareModel.thumbData = bitmap
                            shareModel.shareImage = bitmap
                        }
                        shareImageType == "networkURL" -> {
                            val bitmap: Bitmap = try {
                                if (shareImageUrl.startsWith("http")) {
                                    // Requests a 100x100 thumbnail URL. Glide's get() blocks until
                                    // the load finishes, and any failure falls back to the app
                                    // icon.
                                    val url = ImageUrlUtils.buildThumbnailUrl(shareImageUrl, 100, 100)
                                    Glide.with(activity)
                                        .asBitmap()
                                        .load(url)
                                        .submit()
                                        .get()
                                } else {
                                    // Non-http values are handed to BitmapUtils.stringToBitmap. An
                                    // exception thrown there also falls back to the icon.
                                    BitmapUtils.stringToBitmap(shareImageUrl)
                                }
                            } catch (exception: Exception) {
                                BitmapFactory.decodeResource(
                                    activity.resources,
                                    com.zenbefen.android.lib_architecture.R.mipmap.appicon
                                )
                            }
                            shareModel.thumbData = bitmap
                            shareModel.shareImage = bitmap
                        }
                    }
                }

                callback(shareModel)
            }
        }

        class ShareLaunchAction(
            private val activity: Activity,
            private val onError: (Throwable) -> Unit,
            private val onDone: () -> Unit
        ) : (ShareModel) -> Unit {
            override fun invoke(model: ShareModel) {
                // Only exceptions thrown synchronously by AccountManager.share reach onError.
                runCatching {
                    AccountManager.share(
                        activity,
                        model,
                        ShareSuccessListener(onDone = onDone)
                    )
                }.onFailure(onError)
            }
        }

        class ShareSuccessListener(
            private val onDone: () -> Unit
        ) : (Boolean) -> Unit {
            /**
             * The success flag is ignored, so the report and onDone run on every completion.
             */
            override fun invoke(success: Boolean) {
                reportTaskTriggerStatic()
                onDone()
            }
        }

        // Stores the downloaded file's bitmap in the shared reference
        class BitmapDownloadObserver(
            private val bitmapRef: Ref.ObjectRef<Bitmap?>
        ) : DownloadObserver<File> {
            override fun onError(e: Throwable) {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onError\uff1a $e")
            }

            override fun onNext(t: File) {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onNext")
                // element is set only here. It stays unchanged after onError and becomes null if
                // decoding fails.
                bitmapRef.element = BitmapFactory.decodeFile(t.path)
            }

            override fun onSubscribe() {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
            }

            override fun onComplete() {
                AppLogger.log("ConfigCenter", "downloadWithUrl -- onComplete")
            }
        }

        class BooleanCallbackAdapter(
            private val callback: (Boolean) -> Unit
        ) : (Boolean) -> Unit {
            override fun invoke(value: Boolean) {
                callback(value)
            }
        }

        class RecordResultListener(
            private val callback: (String) -> Unit
        ) : AudioRecorder.RecordListener {
            /**
             * A null path produces an "error:"-prefixed message instead of JSON.
             */
            override fun onRecordFinish(path: String?) {
                if (path == null) {
                    callback("error:\u8bf7\u5148\u5f55\u97f3")
                    return
                }
                val map = HashMap<String, Any?>()
                // The duration is read from the shared recorder instance, not from the finished
                // file.
                map["audioDuration"] = AudioRecorder.getInstance(BaseApplication.getInstance()).getDuration()
                map["audioData"] = encodeFileToBase64(path)
                map["localPath"] = path
                callback(JsonUtils.toJson(map))
            }

            override fun onRecordStart() {}
        }
    }
}

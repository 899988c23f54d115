/*
 * File helpers: copy a drawable or an asset to a file, turning any failure into false, and save a
 * bitmap to the shared picture collection through MediaStore.
 */
package tools

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File
import java.io.InputStream

object FileUtils {
    fun exists(path: String): Boolean = File(path).exists()

    /** Copies the raw bytes of drawable [name] to dir/fileName; false when there is none. */
    fun copyFromDrawable(context: Context, name: String, dir: String, fileName: String): Boolean {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) return false
        return copy({ context.resources.openRawResource(id) }, dir, fileName)
    }

    fun copyFromAssets(context: Context, assetPath: String, dir: String, fileName: String): Boolean =
        copy({ context.assets.open(assetPath) }, dir, fileName)

    private fun copy(open: () -> InputStream, dir: String, fileName: String): Boolean = try {
        // The stream is opened inside the try, so a missing asset also gives false; an existing
        // target file is overwritten.
        File(dir).mkdirs()
        open().use { input -> File(dir, fileName).outputStream().use { input.copyTo(it) } }
        true
    } catch (e: Exception) {
        false
    }

    /** Saves the bitmap as a JPEG in the picture album and reports whether it landed. */
    fun saveBitmapToAlbum(context: Context, bitmap: Bitmap, showTip: Boolean, callback: (Boolean) -> Unit) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // saved is false when the row cannot be created, when the stream cannot be opened or when
        // compress fails; quality 100 is the least lossy JPEG setting.
        val saved = uri != null && resolver.openOutputStream(uri)?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        } == true
        // A save may run on a worker thread; a toast needs the main thread.
        if (showTip) utils.UiThread.post {
            utils.ToastUtil.show(if (saved) "已保存到相册" else "保存失败", android.view.Gravity.CENTER)
        }
        // The callback runs at once on the calling thread, possibly before the toast shows.
        callback(saved)
    }
}

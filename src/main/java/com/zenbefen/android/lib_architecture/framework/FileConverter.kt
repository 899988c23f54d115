/*
 * Saves a download to disk as the transformer step of a download. For example, fileName "cover"
 * with type image/png becomes cover.png, while "cover.jpg" or a body with no content type keeps
 * the name as given.
 */
package com.zenbefen.android.lib_architecture.framework

import download.Transformer
import okhttp3.ResponseBody
import java.io.File

/**
 * Writes a downloaded body to dir/fileName, with the extension of its content type.
 */
class FileConverter(private val dir: String, private val fileName: String) : Transformer<Any, File> {
    override fun apply(input: Any): File {
        // Any input that is not a ResponseBody fails here with a ClassCastException.
        val body = input as ResponseBody
        val type = body.contentType()
        File(dir).mkdirs()
        val file = if (type != null && !fileName.contains(".")) File(dir, "$fileName.${type.subtype}") else File(dir, fileName)
        // use closes both streams even when the copy fails. An existing file of that name is
        // overwritten.
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}

/*
 * Value holders: a download's url with its save, download and sync flags and its folder, and a
 * typed result's transformer, observer and target file.
 */
package request

import download.DownloadObserver
import download.Transformer

class DownloadRequest(
    val url: String,
    val isSaveFile: Boolean = false,
    val isDownload: Boolean = false,
    val isSync: Boolean = false,
    val saveDirectory: String? = null
)

class DownloadRequestConfig<T>(
    val clazz: Class<T>,
    val transformer: Transformer<Any, T>,
    val downloadObserver: DownloadObserver<T>,
    val dir: String,
    val fileName: String
)

/*
 * Device helpers that share no state: they clear and measure the internal and external cache
 * folders, read the secure Android id, check night mode and join URL parts.
 */
package app.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object DeviceUtils {
    fun clearCache(context: Context) {
        // externalCacheDir is null when shared storage is unavailable, and listOfNotNull drops it;
        // only the folders' contents are deleted, so the folders themselves stay.
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    /** The size of the cache folders in megabytes, such as "1.25M" or "0M". */
    fun getCacheSize(context: Context): String {
        val bytes = listOfNotNull(context.cacheDir, context.externalCacheDir).sumOf { size(it) }
        // Example: 1,310,720 bytes / 1,048,576 = 1.25, giving "1.25M"; zero bytes gives 0.00,
        // which stripTrailingZeros and toPlainString turn into "0".
        val mb = BigDecimal(bytes).divide(BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP)
        return mb.stripTrailingZeros().toPlainString() + "M"
    }

    /**
     * Recurses into subfolders; a folder whose listFiles returns null counts as zero bytes.
     */
    private fun size(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()

    @SuppressLint("HardwareIds")
    fun getDeviceToken(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Masking uiMode keeps only the night bits, so the other mode flags cannot affect the
     * comparison.
     */
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** Joins host and path with one slash between them. */
    fun buildUrl(host: String?, path: String?): String =
        (host ?: "").trimEnd('/') + "/" + (path ?: "").trimStart('/')
}

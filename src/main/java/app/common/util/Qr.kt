/*
 * Defines a QR decoding contract with a ZXing implementation that reads the bitmap's ARGB pixels
 * as luminance, plus a global holder for the callback that receives scan results.
 */
package app.common.util

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** Reads the text of a QR code in a bitmap; null when there is none. */
interface QrDecoder {
    fun decode(bitmap: Bitmap): String?
}

/** The app's QR decoder on ZXing. */
class ZxingQrDecoder : QrDecoder {
    override fun decode(bitmap: Bitmap): String? {
        // Uses one int per pixel, so a 1000 by 1000 bitmap takes about 4 MB.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // HybridBinarizer picks thresholds block by block, which helps with uneven lighting
            // across the code.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            null
        } catch (e: com.google.zxing.ReaderException) {
            null
        }
    }
}

/** Keeps the callback that the scan page's result goes to. */
object QrScanner {
    /**
     * Only setCallback can replace it, and it is null until setCallback is first called.
     */
    var callback: ((String) -> Unit)? = null
        private set

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }
}

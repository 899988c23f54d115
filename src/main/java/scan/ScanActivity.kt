/*
 * The camera lives with the preview surface. Creating the surface opens the camera and asks for
 * one frame, each frame without a code asks for the next one, and destroying the surface releases
 * the camera.
 */
package scan

import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.common.util.QRUtil
import app.common.util.QrScanner

/**
 * The scan page at "/scan/ScanStyle1": shows the camera's preview and decodes its frames, one at a
 * time, with the app's QR decoder; the first code's text goes to QrScanner's callback and the page
 * closes.
 */
@Suppress("DEPRECATION")
class ScanActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SurfaceView(this).apply { holder.addCallback(this@ScanActivity) })
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera = Camera.open().apply {
            setPreviewDisplay(holder)
            // A one-shot callback hands over only the next frame, so no second frame arrives while
            // one is being decoded.
            setOneShotPreviewCallback(this@ScanActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    /**
     * Nulling camera makes the re-arm in onPreviewFrame do nothing once the surface is gone.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.release()
        camera = null
    }

    /** The frame's luminance (the first plane of the preview's NV21 data) as a grey bitmap. */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // and 0xFF undoes the byte's sign: byte -128 gives 128, and 128 * 0x010101 fills red,
        // green and blue alike, giving an opaque 0xFF808080.
        val pixels = IntArray(size.width * size.height) { 0xFF000000.toInt() or (data[it].toInt() and 0xFF) * 0x010101 }
        QRUtil.decodeQrAsync(Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888)) { text ->
            if (text.isEmpty()) {
                this.camera?.setOneShotPreviewCallback(this)
            } else {
                QrScanner.callback?.invoke(text)
                finish()
            }
        }
    }
}

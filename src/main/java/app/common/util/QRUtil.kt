/*
 * Decodes a QR code from a Bitmap away from the main thread. An Observable runs the configured
 * QrDecoder on the io scheduler and emits one string, and QRObserver hands that string to the
 * caller's callback on the main thread. The decoder lives in a shared mutable field set through
 * setDecoder. The callback receives an empty string when no decoder is set, when decoding returns
 * null, or when an error occurs.
 */
package app.common.util

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.AppLogger

/**
 * 二维码工具类
 */
object QRUtil {

    /** 二维码解码器*/
    private var decoder: QrDecoder? = null

    // 在子线程异步任务中执行
    private fun decodeQr(bitmap: Bitmap, e: ObservableEmitter<String>) {
        AppLogger.logger.debug("QRUtil", "当前线程名: " + Thread.currentThread())
        // The field is read when the task runs on the io thread, not when decodeQrAsync is called.
        val qrString = decoder?.decode(bitmap) // 解码二维码
        // Null is turned into "" because RxJava 2 rejects null items in onNext.
        e.onNext(qrString ?: "")
        e.onComplete()
    }

    /**
     * 二维码解码（子线程）
     *
     * @param bitmap 待解码的位图
     * @param onResult 回调接口（注：该回调会在主线程中执行）
     */
    fun decodeQrAsync(bitmap: Bitmap, onResult: (String) -> Unit) {
        // Decoding runs on the io scheduler, and results arrive on the main thread.
        Observable.create<String> { e -> decodeQr(bitmap, e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QRObserver(onResult))
    }

    /** 设置二维码解码器 */
    fun setDecoder(decoder: QrDecoder?) {
        this.decoder = decoder
    }

    private class QRObserver(private val onResult: (String) -> Unit) : Observer<String> {

        override fun onSubscribe(d: Disposable) {
            AppLogger.logger.debug("QRUtil", "onSubscribe")
        }

        override fun onComplete() {
            //在主线程中执行
            AppLogger.logger.debug("QRUtil", "onComplete")
        }

        override fun onNext(t: String) {
            //在主线程中执行
            AppLogger.logger.debug("QRUtil", "onNext")
            onResult(t)
        }

        override fun onError(e: Throwable) {
            //在主线程中执行
            AppLogger.logger.debug("QRUtil", "onError： $e")
            // Errors also end in one callback call with "", so a failure looks the same to the
            // caller as finding no code.
            onResult("")
        }

    }
}

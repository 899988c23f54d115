/*
 * Hosts the home screen, a pager that users cannot swipe, bound to HomeViewModel. On creation it
 * may gray out the window from the theme config, listens for a drawer-close event, plays a
 * full-screen PAG animation overlay and schedules three delayed jobs. A HomeTimer started in
 * onCreate is stopped in onDestroy, and the back key needs two presses within two seconds to exit.
 */
package com.zenbefen.android.mod_home.activity

import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import bindings.BR
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.mod_home.R
import common.AppUtil
import app.common.util.CommonMethods
import app.common.util.DelayedAction
import databinding.ActivityHomeBinding
import dialog.AdvertisementDialogFragment
import dialog.PermissionGuideDialogFragment
import drawer.DrawerAction
import eventbus.EventBus
import helper.HomeTimer
import http.DownloadObserver
import http.DownloadThread
import http.HttpManager
import http.Transformer
import log.AppLogger
import org.libpag.PAGFile
import org.libpag.PAGView
import permission.PermissionHelper
import permission.PermissionType
import player.PlayerConfig
import request.DownloadRequest
import request.DownloadRequestConfig
import okhttp3.ResponseBody
import util.ToastUtil
import util.ViewUtil
import viewmodel.HomeViewModel
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

@Route(path = "/home/default")
class HomeActivity : BaseMvvmActivity<ActivityHomeBinding, HomeViewModel>() {
    private val TAG = "HomeActivity"
    /**
     * Two seconds, the window in which a second back press exits the app.
     */
    private val exitIntervalMs = 1000 * 2
    /**
     * Zero at start, so the first back press always falls outside the window and only shows the
     * toast.
     */
    private var lastBackPressTime = 0L
    private var timer: HomeTimer? = null
    override fun getLayoutId(): Int = R.layout.activity_home

    override fun getBindingVariables(): Map<Int, Any> {
        return mapOf(BR.viewModel to viewModel)
    }

    override fun initView() {
        binding.viewpager.apply {
            //不允许手动滑动切换fragment
            isUserInputEnabled = false
            offScreenPageLimit = 3
        }
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun onPostInit() {
        super.onPostInit()
        ConfigCenter.attach(this)
    }


    override fun observeState() {
        super.observeState()
        viewModel.bind(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 灰色主题仅作用于主Tab时，将页面置灰
        val model = ConfigCenter.getThemeConfig()
        // The window turns gray only when the theme type is GRAY and its range limits it to the
        // main tab: global = 1 leaves the screen in color, while global null or 0 with mainTab = 1
        // grays the whole decor view.
        if (model != null) {
            if (model.type == "GRAY") {
                val validRange = model.validRange
                if (validRange != null) {
                    if (validRange.global == null || validRange.global != 1) {
                        if (validRange.mainTab != null) {
                            if (validRange.mainTab == 1) {
                                ViewUtil.setGray(window.decorView)
                            }
                        }
                    }
                }
            }

        }
        // 订阅关闭事件（左右滑动）
        val bus = EventBus.get(
            "EventCloseDrawer", Boolean::class.java, null
        )
        bus.observe(this) { event ->
            if (event != null && event) {
                // 关闭左右滑动弹窗
                val currentItem = binding.viewpager.currentItem
                val last = viewModel.getPageConfig().value?.hasLeftPage()
                // The resting page is index 1 when the page config has a left page, otherwise
                // index 0; a null config counts as no left page.
                val lastPosition: Int = if (null != last && last == true) 1 else 0
                // With a left page, being on item 0 closes the left drawer and scrolls to 1;
                // without one, being on item 1 closes the right drawer and scrolls to 0.
                if (currentItem != lastPosition) {
                    if (currentItem == 0) {
                        // left
                        binding.viewpager.closeDrawer(DrawerAction.LEFT_CLOSE)
                    } else {
                        // right
                        binding.viewpager.closeDrawer(DrawerAction.RIGHT_CLOSE)
                    }
                    binding.viewpager.setCurrentItem(lastPosition, true)
                }
                // Resetting to null keeps the same true from being handled again.
                bus.value = null
            }
        }
        // The delayed jobs run by delay, not code order: permission guide at 1 s, advertisement at
        // 3 s, onHomeReady at 6 s.
        DelayedAction().schedule({
            CommonMethods.onHomeReady(this@HomeActivity)
        }, 1000 * 6L)
        // 播放动画
        showMainPageAnimation()
        // 延时3秒 观察广告跳转配置
        DelayedAction().schedule({
            observeAdvertisement()
        }, 1000 * 3L)
        // 请求通知权限
        DelayedAction().schedule({
            showPermissionGuide(PermissionType.notification)
        }, 1000 * 1L)
        timer = HomeTimer(this).apply { this.start() }
    }

    /**
     * Each advertisement value with a popup URL starts a new download into the ad cache directory;
     * the transformer writes the body to disk and onNext opens the dialog with the saved path.
     */
    private fun observeAdvertisement() {
        ConfigCenter.getAdvertisement().observe(this) {
            if (null != it && null != it.popup && null != it.popup!!.url) {
                val cacheDir = ConfigCenter.getAdCacheDir()
                HttpManager.download(DownloadRequest(url = it.popup!!.url!!,
                    isSaveFile = true), DownloadRequestConfig(
                    File::class.java,
                    object : Transformer<Any, File> {
                        override fun apply(response: Any): File {
                            // The raw response must be an OkHttp ResponseBody, or the cast fails.
                            val body = response as ResponseBody
                            val type = body.contentType()
                            val dir = File(cacheDir)
                            if (!dir.exists()) dir.mkdirs()
                            val file: File
                            // With a content type its subtype becomes the extension, e.g.
                            // image/png gives HomeAd.png; with none the file is plain HomeAd.
                            // Every download overwrites the same name.
                            if (null != type && !"HomeAd".contains(".")) {
                                file = File(dir, "HomeAd" + "." + type.subtype)
                            } else {
                                file = File(dir, "HomeAd")
                            }
                            AppLogger.info("ConfigCenter", "download: " + file.absoluteFile)
                            // Copies the body in 1024-byte chunks until read returns -1; use
                            // closes both streams even if a write throws.
                            BufferedInputStream(body.byteStream()).use { inputStream ->
                                BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                                    val dataBuffer = ByteArray(1024)
                                    var readBytes: Int
                                    while (inputStream.read(dataBuffer).also {
                                            readBytes = it
                                        } != -1) {
                                        outputStream.write(dataBuffer, 0, readBytes)
                                    }
                                }
                            }
                            return file
                        }
                    },
                    object : DownloadObserver<File> {
                        override fun onSubscribe() {
                            AppLogger.debug(
                                "ConfigCenter", "downloadWithUrl -- onSubscribe"
                            )
                        }

                        override fun onNext(model: File) {
                            AppLogger.debug("ConfigCenter", "downloadWithUrl -- onNext")
                            val filePath = model.path
                            showAdDialog(filePath)
                        }

                        override fun onError(error: Throwable) {
                            // Failures are only logged, and no dialog is shown.
                            AppLogger.debug("ConfigCenter", "downloadWithUrl -- onError： $error")
                        }

                        override fun onComplete() {
                            AppLogger.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                        }

                    },
                    dir = cacheDir,
                    fileName = "HomeAd"
                ), thread = DownloadThread.Network)
            }
        }
    }

    private fun showAdDialog(url: String) {
        val advertisementDialogFagment = AdvertisementDialogFragment(url)
        // show throws IllegalStateException once the activity has saved its state; the dialog is
        // then skipped silently.
        try {
            advertisementDialogFagment.show(
                supportFragmentManager, "Advertisement"
            )
        } catch (e: IllegalStateException) {
        }
    }


    private fun showMainPageAnimation() {
        val model = ConfigCenter.getThemeConfig()
        val themePagePath = ConfigCenter.getThemePath()
        // Nothing plays unless the theme config and theme path both exist and the config names a
        // main-page animation.
        if (!(null == model || TextUtils.isEmpty(themePagePath))) {
            if (model!!.animation.mainPage.isNullOrEmpty()) return
            val downloadUrl =
                themePagePath + File.separator + "image" + File.separator + model.animation.mainPage
            val pagFile = PAGFile.Load(downloadUrl)
            val pagView = PAGView(this)
            pagView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            pagView.setComposition(pagFile)

            val mLayoutParams = WindowManager.LayoutParams()
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            mLayoutParams.format = PixelFormat.RGBA_8888
            // The overlay is its own window above the activity; FLAG_NOT_FOCUSABLE leaves key
            // input, the back key included, with the activity, and FLAG_NOT_TOUCH_MODAL passes
            // touches outside the view to windows behind.
            mLayoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

            windowManager.addView(pagView, mLayoutParams)

            // The overlay window is removed when the animation ends or is cancelled.
            pagView.addListener(object : PAGView.PAGViewListener {
                override fun onAnimationCancel(view: PAGView?) {
                    windowManager.removeView(pagView)
                }

                override fun onAnimationEnd(view: PAGView?) {
                    windowManager.removeView(pagView)
                }

                override fun onAnimationRepeat(view: PAGView?) {}

                override fun onAnimationStart(view: PAGView?) {}

                override fun onAnimationUpdate(view: PAGView?) {}
            })

            pagView.play()
        }
    }

    private fun showPermissionGuide(type: PermissionType) {
        // Shown only when guides are not disabled and ConfigCenter says this permission type
        // should be guided.
        if (!PermissionHelper.isGuideDisabled() && ConfigCenter.shouldShowGuide(type)) {
            val permissionGuideDialogFagment = PermissionGuideDialogFragment(type)
            // An IllegalStateException from show skips the request below as well.
            try {
                permissionGuideDialogFagment.show(
                    supportFragmentManager, "PermissionGuide"
                )
                val config = DownloadRequest(
                    "${type}_version_code", saveDirectory = AppUtil.getVersionCode(this)
                )
                HttpManager.execute(config)
            } catch (e: IllegalStateException) {
            }

        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroy() {
        timer?.stop()
        super.onDestroy()
    }

    // 重写 onKeyDown 方法
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 点击返回键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // The player gets the back key first; if it reports the press handled, the exit logic
            // is skipped.
            if (PlayerConfig.Shared.handleBackPress(false)) {
                return true
            }
            // Trace: a press at 10000 ms with lastBackPressTime 0 records 10000 and shows the
            // toast; a second press at 11500 is 1500 ms later and exits, while one at 12500
            // restarts the toast cycle.
            if (System.currentTimeMillis() - lastBackPressTime > exitIntervalMs) {
                lastBackPressTime = System.currentTimeMillis()
                ToastUtil.show(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program)
                return true
            } else {
                AppUtil.exitApp(this)
                return true  // 事件被处理，不再往下传递
            }
        }
        // Other keys and back key-up events get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}

/*
 * Runs the home screen: a bottom tab bar, one child page per tab, and floating advertisement
 * images. During setup it copies the framework's page list, inflates a separate navigation bar
 * binding, and observes the view model's tab style and bottom margin; the "selectBump" and
 * "middleBump" styles hide the tab bar in the layout and attach the separate bar to the activity
 * window instead. initChildFragments creates one child per page, and a tab click either shows that
 * child, opens a transparent Flutter activity, or follows an outlink and then restores the
 * previous tab. Advertisement files are downloaded one after another into the cache directory, and
 * after the last one finishes they are shown in a window overlay. Event bus channels let other
 * code switch tabs by index or by sign, and onDestroy removes the window views this class
 * recorded.
 */
package app.home

import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.model.FileAdFloatHolder
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import constants.AppConstants
import download.DownloadManager
import download.DownloadObserver
import download.DownloadThread
import download.Transformer
import eventbus.EventBus
import homebinding.BottomNavigationBarBinding
import homebinding.HomeFragmentBinding
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logger.AppLogger
import navigation.NavigationHelper
import org.json.JSONObject
import page.FlutterPageFragment
import request.DownloadRequest
import request.DownloadRequestConfig
import route.RouteHelper
import runtime.AppRuntime
import app.common.util.DelayedAction
import snackbar.SnackBarBinding
import okhttp3.MediaType
import okhttp3.ResponseBody
import transition.PageTransition
import utils.DimenUtil
import utils.ImageLoader
import utils.UiThread
import utils.hide
import utils.show
import viewmodel.HomeViewModel

class HomeFragment : BaseFragment<HomeFragmentBinding, HomeViewModel>() {
    private val tag = "HomeFragment"

    /**
     * The child currently shown; showChildFragment queues a hide for it before showing another
     * child.
     */
    private var selectedFragment: Fragment? = null

    /**
     * Index into fragments and pageInfos of the visible child; starts at 0, may be moved to the
     * configured start tab in initChildFragments, and later changes only when showChildFragment
     * switches to a Flutter page.
     */
    private var selectedIndex = 0

    /**
     * Copy of AppFramework.pageInfos taken in initBindingAndObservers; fragments is built in the
     * same order, so position i in one list matches position i in the other.
     */
    private val pageInfos: MutableList<PageInfo> = mutableListOf()

    /**
     * One entry per pageInfo, in the same order; pages that are not embedded get an empty
     * placeholder Fragment so the indexes stay aligned.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Last style delivered by tabStyleLiveData; "selectBump" and "middleBump" select the window
     * bar, and every other value selects the bar inside the layout (see getBottomTabView).
     */
    private var tabStyle: String = "normal"

    /**
     * Binding of the advertisement overlay while it is in the window; removeSnackBar and onDestroy
     * set it to null after removing it, so the root is not removed twice.
     */
    private var snackBar: SnackBarBinding? = null

    /**
     * Inflated in initBindingAndObservers; getBottomTabView reads it for bump styles, so no tab
     * work may run before that inflation.
     */
    private lateinit var bottomNavigationBar: BottomNavigationBarBinding

    companion object {
        /**
         * Lives in the companion, so every HomeFragment instance shares it; it records the bar
         * roots added to the window, which lets a later instance remove a bar left by an earlier
         * one before adding its own.
         */
        private val sharedViews: MutableList<View> = mutableListOf()
    }

    override fun getViewModelClass() = HomeViewModel::class.java
    override fun getLayoutId() = R.layout.fragment_home

    /**
     * Both bump styles hide the layout bar and attach the window bar; middleBump also sizes and
     * loads the bump image first. Other styles only show the layout bar. The click listener is
     * installed again on every call because each style uses a different BottomTabView.
     */
    private fun onTabStyleChanged(style: String) {
        tabStyle = style
        when (style) {
            "selectBump" -> {
                hide(binding.bottomTab)
                show(bottomNavigationBar.bottomTab)
                showBottomNavigationWindow()
            }
            "middleBump" -> {
                updateBumpImage()
                hide(binding.bottomTab)
                show(bottomNavigationBar.bottomTab)
                showBottomNavigationWindow()
            }
            else -> {
                show(binding.bottomTab)
            }
        }
        setupTabClickListener()
    }

    /**
     * A null margin is ignored. The margin becomes the height of the active tab view; for bump
     * styles the child container also gets it as bottom margin, because the window bar floats over
     * the layout instead of taking space in it.
     */
    private fun onBottomMarginChanged(margin: Int?) {
        if (margin == null) return
        getBottomTabView(tabStyle).layoutParams.height = margin
        if (tabStyle == "selectBump" || tabStyle == "middleBump") {
            val layoutParams =
                binding.container.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = margin
            // Assigning layoutParams back makes the view request a new layout; changing the object
            // alone would not.
            binding.container.layoutParams = layoutParams
        }
    }

    /**
     * pageInfos is filled here, so it must run before initChildFragments reads it.
     */
    override fun initBindingAndObservers() {
        super.initBindingAndObservers()
        viewModel.apply {
            pageInfos.addAll(AppFramework.pageInfos)
            attach(this@HomeFragment)
            // Inflated with no parent and not attached, so its root has no parent and can be added
            // straight to the WindowManager later.
            bottomNavigationBar = DataBindingUtil.inflate(
                LayoutInflater.from(requireContext()),
                R.layout.fragment_bottom_navigation_bar,
                null,
                false
            )
            // Both observers use this fragment as lifecycle owner.
            tabStyleLiveData.observe(this@HomeFragment) { onTabStyleChanged(it) }
            bottomMarginLiveData.observe(this@HomeFragment) {
                onBottomMarginChanged(it)
            }
        }
    }

    /**
     * The index and sign channels are observed with the activity as owner. Each handler writes
     * null back after acting, so a value delivered again to an observer is not acted on twice.
     */
    override fun observeEventBus() {
        AppFramework.advertisementLiveData.observe(this) {
            onAdvertisementReceived(it)
        }
        val indexBus = EventBus.with("EventNavigationHomeTabByIndex", Int::class.java, null)
        indexBus.observe(requireActivity()) {
            onTabIndexRequested(indexBus, it)
        }
        val signBus = EventBus.with("EventNavigationHomeTabBySign", Map::class.java, null)
        signBus.observe(requireActivity()) { params ->
            onTabSignRequested(signBus, params)
        }

        // 打开启动时携带的 scheme 链接
        AppFramework.startScheme?.let {
            // Any scheme the app was started with is opened each time this method runs.
            NavigationHelper.navigate(it, requireContext())
        }
    }

    /**
     * @desc 处理广告数据返回
     * @param bean 广告响应数据
     */
    private fun onAdvertisementReceived(bean: AdvertisementBean) {
        val list = FileAdFloatHolder.parseAdFloatList(bean)
        showAdFloats(list)
    }

    /**
     * @desc 处理通过tab角标切换页面
     * @param bus EventBus 实例，用于发送 null 重置事件
     * @param tabIndex tab 角标索引
     */
    private fun onTabIndexRequested(bus: MutableLiveData<Int>, tabIndex: Int?) {
        // A null value, including the one this handler writes itself, or an index outside
        // fragments is ignored. A valid index goes through the same click listener as a tap, so
        // transitions and outlinks behave as for the user; the bus is reset only in this case.
        if (tabIndex != null && tabIndex >= 0 && tabIndex < fragments.size) {
            getBottomTabView(tabStyle).onItemClick?.onClick(tabIndex)
            // 清除事件，避免重复处理
            bus.value = null
        }
    }

    /**
     * @desc 处理通过sign切换页面
     * @param bus EventBus 实例，用于发送 null 重置事件
     * @param params 包含 sign 和自定义参数的 Map
     */
    private fun onTabSignRequested(bus: MutableLiveData<Map<*, *>>, params: Map<*, *>?) {
        // Every page whose sign equals params["sign"] gets its own coroutine. It waits 60 ms,
        // updates the Flutter page's arguments, clicks the tab and resets the bus. Example:
        // {"sign":"mine","params":{"a":1}} with pageInfos[2].sign == "mine" selects tab 2 after
        // the delay.
        params?.let { paramMap ->
            val target = paramMap["sign"]
            pageInfos.forEachIndexed { index, pageInfo ->
                if (pageInfo.sign == target) {
                    lifecycleScope.launch {
                        delay(60)
                        handleFlutterPageEvent(paramMap, index)
                        getBottomTabView(tabStyle).onItemClick?.onClick(index)
                        bus.value = null
                    }
                }
            }
        }
    }

    /**
     * Entries without a url are dropped. Each holder starts with no file, and the download chain
     * fills it, beginning at index 0.
     */
    private fun showAdFloats(list: List<AdFloat>?) {
        if (list != null) {
            val adList: MutableList<FileAdFloatHolder> = mutableListOf()
            list.forEach {
                val url = it.url ?: return@forEach
                adList.add(FileAdFloatHolder(url, null, it))
            }
            if (adList.isNotEmpty()) {
                downloadAdFloat(adList, 0)
            }
        }
    }

    /**
     * The style is read from the first entry's param and applies to every entry. Any exception
     * while building or adding the overlay is printed and swallowed.
     */
    private fun showSnackBar(list: List<FileAdFloatHolder>) {
        try {
            if (list.isEmpty()) return
            val style = list[0].adFloat?.param?.get("style")
            snackBar = DataBindingUtil.inflate(
                LayoutInflater.from(requireContext()),
                com.zenbefen.android.lib_architecture.R.layout.snack_bar, null, false
            )
            val windowManager = requireActivity().windowManager
            val sliderStyle = snackBar!!.sliderStyle
            val tiledStyle = snackBar!!.tiledStyle
            val params = WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.format = PixelFormat.RGBA_8888
            // A missing base height falls back to 60, so y is 3 * 60 + 90 = 270; y is measured up
            // from the bottom edge because gravity includes BOTTOM.
            val baseHeight = AppFramework.mainJsonModel?.tabbar?.base?.height ?: 60
            val layoutHeight = 3 * baseHeight
            params.gravity = Gravity.END or Gravity.BOTTOM
            params.x = 0
            params.y = layoutHeight + 90
            // The overlay does not take focus, and touches outside it pass to the windows behind.
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

            // Tiled style: each item is inserted at position 0 and at most three are added, so
            // with holders A, B, C, D the row becomes A, then B A, then C B A, and D is inflated
            // but never added.
            if (style == FileAdFloatHolder.TILED) {
                hide(sliderStyle)
                show(tiledStyle)
                tiledStyle.removeAllViews()
                for (holder in list) {
                    val view = View.inflate(
                        requireContext(),
                        R.layout.item_adfloat_tiled, null
                    )
                    val imageView: ImageView = view.findViewById(R.id.imageView)
                    val closeImageView: ImageView = view.findViewById(R.id.close)
                    // A holder whose download failed has no file; its image stays empty but still
                    // reacts to clicks.
                    holder.file?.let { file ->
                        ImageLoader.load(requireContext(), file, imageView)
                    }
                    imageView.setOnClickListener {
                        onAdFloatClicked(holder, it)
                    }
                    closeImageView.setOnClickListener {
                        onTiledCloseClicked(tiledStyle, view, it)
                    }
                    if (tiledStyle.childCount < 3) {
                        tiledStyle.addView(view, 0)
                    }
                }
            } else {
                // Slider style shows one banner page per holder; the indicator is hidden when
                // there is at most one.
                hide(tiledStyle)
                show(sliderStyle)
                snackBar!!.closeButton.setOnClickListener {
                    onSnackBarCloseClicked(it)
                }
                val indicator = snackBar!!.indicator
                if (list.size <= 1) {
                    hide(indicator)
                } else {
                    show(indicator)
                }
                // addBannerLifecycleObserver(this) ties the banner to this fragment's lifecycle,
                // and the indicator is attached without being added as a child of the banner.
                snackBar!!.banner.setAdapter(object :
                    BannerImageAdapter<FileAdFloatHolder>(list) {
                    override fun onBindView(
                        holder: BannerImageHolder,
                        data: FileAdFloatHolder,
                        position: Int,
                        size: Int
                    ) {
                        data.file?.let { file ->
                            ImageLoader.load(
                                requireContext(), file,
                                holder.imageView
                            )
                        }
                        holder.imageView.setOnClickListener {
                            onAdFloatClicked(data, it)
                        }
                    }

                    override fun onCreateHolder(
                        parent: ViewGroup?,
                        viewType: Int
                    ): BannerImageHolder {
                        // Each banner page is a HogeImageView filling its parent; parent!!
                        // requires the banner to pass a non-null parent.
                        val imageView =
                            HogeImageView(parent!!.context)
                        imageView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        return BannerImageHolder(imageView)
                    }
                }).addBannerLifecycleObserver(this).setIndicator(indicator, false)
            }
            // The window is added only after its content and listeners are set up.
            windowManager.addView(snackBar!!.root, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A holder with no adFloat or no link does nothing when clicked.
     */
    private fun onAdFloatClicked(holder: FileAdFloatHolder, view: View) {
        holder.adFloat?.link?.let { link ->
            NavigationHelper.navigate(link, requireContext())
        }
    }

    private fun onTiledCloseClicked(
        tiledStyle: LinearLayout, bindingItemView: View, imageView: View
    ) {
        // Closing the last remaining tile removes the whole overlay window; otherwise only that
        // tile's view is removed.
        if (tiledStyle.childCount == 1) {
            removeSnackBar()
        } else {
            tiledStyle.removeView(bindingItemView)
        }
    }

    private fun onSnackBarCloseClicked(view: View) {
        removeSnackBar()
    }

    /**
     * Embedded pages get a PageFragment whose route includes pageParam when it is non-empty.
     * indexOf returns the position of the first equal entry, and that position becomes the child's
     * tab index.
     */
    override fun initChildFragments() {
        pageInfos.forEach { pageInfo ->
            // 嵌入TabBar的页面创建对应的子Fragment
            if (pageInfo.pageTransition == PageTransition.embed) {
                val route = if (pageInfo.pageParam.isNullOrEmpty()) {
                    RouteHelper.buildRoute(pageInfo.pageName, pageInfo.sign)
                } else {
                    RouteHelper.buildRouteWithParams(
                        pageInfo.pageName,
                        pageInfo.sign,
                        pageInfo.pageParam
                    )
                }
                val pageFragment = PageFragment.newInstance(route).apply {
                    setFromTab(true)
                    setTabIndex(pageInfos.indexOf(pageInfo))
                }
                fragments.add(pageFragment)
            } else {
                // The placeholder is also added to the container, which keeps positions in
                // fragments equal to tab indexes.
                fragments.add(Fragment())
            }
        }
        // With startSign set, the index of the first tabbar item with that sign becomes
        // selectedIndex and is used directly as an index into fragments. Example: item signs
        // [home, shop, mine] and startSign "shop" give 1; a missing sign gives -1, which max turns
        // into 0, and a null items list gives 0.
        val startSign = AppFramework.mainJsonModel?.tabbar?.base?.startSign ?: ""
        if (startSign.isNotEmpty()) {
            val currentIndex =
                AppFramework.mainJsonModel?.tabbar?.items?.indexOfFirst { it.sign == startSign }
                    ?: 0
            selectedIndex = max(currentIndex, 0)
        }
        // One transaction adds every child and hides all but selectedIndex, so only one child is
        // visible at start.
        val ft = childFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            AppLogger.log(tag, "添加子页面：$fragment")
            // The hashCode string is the tag that showChildFragment later uses with
            // findFragmentByTag.
            ft.add(R.id.child_fragment_container, fragment, fragment.hashCode().toString())
            if (selectedIndex == index) {
                selectedFragment = fragment
            } else {
                ft.hide(fragment)
            }
        }
        ft.commit()
    }

    /**
     * Only a FlutterPageFragment child is switched to. For any other child this transaction is
     * never committed, so the queued hide is dropped and the current page stays on screen; the
     * page's outlink is opened and the bar goes back to lastIndex after 800 ms.
     */
    private fun showChildFragment(index: Int, lastIndex: Int) {
        // Negative indexes and indexes greater than fragments.size return without any change.
        if (index < 0 || index > fragments.size) {
            return
        }
        AppLogger.log(tag, "显示子页面:$index")
        val fragmentManager = childFragmentManager
        val ft = fragmentManager.beginTransaction()
        // Tapping the tab that is already selected queues no hide, so the current child is just
        // shown again.
        if (selectedIndex != index) {
            selectedFragment?.let { ft.hide(it) }
        }
        // Prefers the instance the FragmentManager holds under the tag set in initChildFragments,
        // falling back to the list entry.
        val fragmentTmp = fragmentManager.findFragmentByTag(fragments[index].tag) ?: fragments[index]
        // 如果fragment 是非flutter的页面，则不做切换
        if (fragmentTmp is FlutterPageFragment) {
            selectedIndex = index
            ft.show(fragmentTmp)
            selectedFragment = fragmentTmp
            ft.commit()
        } else {
            // A null outlink skips navigation, but the selection is still restored.
            UiThread.post {
                val url = pageInfos[index].outlink
                if (url != null) {
                    context?.let {
                        NavigationHelper.navigate(url, it)
                    }
                }
                // 非flutter页面，执行outlink操作后，恢复上一次的tab
                DelayedAction().schedule({
                    getBottomTabView(tabStyle).setItemSelected(lastIndex)
                }, 800)
            }
        }
    }

    /**
     * Returns true only after navigating to the selectTabBar route. Example: sign "shop" with an
     * outlink whose parsed params map "hmasTabbarForceIndex" to 2 navigates to
     * "selectTabBar?sign=shop&selectIndex=2".
     */
    private fun handleForceTabIndex(sign: String, outlink: String): Boolean {
        if (outlink.isNotBlank()) {
            // The substring test only filters quickly; the name can appear in the text without
            // being a parameter key, which the parsed-map check catches.
            if (outlink.contains("hmasTabbarForceIndex")) {
                val param = RouteHelper.parseParams(outlink)
                if (param.containsKey("hmasTabbarForceIndex")) {
                    val index = param["hmasTabbarForceIndex"]
                    NavigationHelper.navigate(
                        "selectTabBar?sign=$sign&selectIndex=$index",
                        requireContext()
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * Downloads adList[index] into the cache directory. Success stores the file on the holder, and
     * both success and error move on to index + 1, so downloads run one after another and only the
     * last index calls showSnackBar, with the whole list. Example: three holders fetch snackBar_0,
     * snackBar_1 and snackBar_2 in order, then show the overlay. The caller must pass an index
     * inside the list.
     */
    private fun downloadAdFloat(adList: List<FileAdFloatHolder>, index: Int) {
        val holder = adList[index]
        val url = holder.url
        val cachePath = AppFramework.cacheDir
        // Names depend only on position, so a later batch overwrites files from an earlier batch
        // at the same index.
        val fileName = "snackBar_$index"
        DownloadManager.execute(
            request = DownloadRequest(url = url, isDownload = true),
            config = DownloadRequestConfig(
                clazz = File::class.java,
                transformer = object : Transformer<Any, File> {
                    override fun apply(input: Any): File {
                        // The cast requires the download manager to pass this transformer a
                        // ResponseBody.
                        val body = input as ResponseBody
                        val contentType: MediaType? = body.contentType()
                        //生成文件存储路径
                        val resultFile: File
                        val dir = File(cachePath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        // fileName never contains ".", so a content type always adds its subtype
                        // as extension: image/png gives snackBar_0.png, and with no content type
                        // the file has no extension.
                        if (contentType != null && !fileName.contains(".")) {
                            resultFile = File(dir, fileName + "." + contentType.subtype)
                        } else {
                            resultFile = File(dir, fileName)
                        }
                        AppLogger.debug("ConfigCenter", "download: ${resultFile.absoluteFile}")
                        // Copies 1 KB at a time; use closes both streams, even when a read or
                        // write throws.
                        BufferedInputStream(body.byteStream()).use { bas ->
                            BufferedOutputStream(FileOutputStream(resultFile)).use { fous ->
                                val buffer = ByteArray(1024)
                                var length = bas.read(buffer)
                                while (length != -1) {
                                    fous.write(buffer, 0, length)
                                    length = bas.read(buffer)
                                }
                            }
                        }
                        return resultFile // 返回转换后的对象

                    }
                },
                downloadObserver = object : DownloadObserver<File> {
                    override fun onSubscribe() {
                        AppLogger.log("ConfigCenter", "downloadWithUrl -- onSubscribe")
                    }

                    override fun onNext(t: File) {
                        AppLogger.log("ConfigCenter", "downloadWithUrl -- onNext")
                        // The file is stored before the chain continues, so showSnackBar sees
                        // every file that downloaded.
                        holder.file = t
                        if (index == adList.size - 1) {
                            showSnackBar(adList)
                        } else {
                            downloadAdFloat(adList, index + 1)
                        }

                    }

                    override fun onError(e: Throwable) {
                        AppLogger.log("ConfigCenter", "downloadWithUrl -- onError： $e")
                        // On error the holder keeps a null file, and the chain continues as on
                        // success.
                        if (index == adList.size - 1) {
                            showSnackBar(adList)
                        } else {
                            downloadAdFloat(adList, index + 1)
                        }
                    }

                    override fun onComplete() {
                        AppLogger.log("ConfigCenter", "downloadWithUrl -- onComplete")
                    }

                },
                dir = cachePath,
                fileName = fileName
            ),
            downloadThread = DownloadThread.Network
        )
    }

    /**
     * Removes every recorded bar and the overlay, each in its own try so one failure does not stop
     * the rest. Because sharedViews is shared, bars added by another instance are removed too.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The bar and snack bar windows go with the screen that added them.
        (sharedViews + listOfNotNull(snackBar?.root)).forEach {
            try {
                requireActivity().windowManager.removeView(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        sharedViews.clear()
        snackBar = null
    }

    /**
     * Bump styles use the window bar and everything else uses the layout bar; bottomNavigationBar
     * must already be inflated.
     */
    private fun getBottomTabView(style: String): BottomTabView {
        return when {
            style == "selectBump" -> bottomNavigationBar.bottomTab
            style == "middleBump" -> bottomNavigationBar.bottomTab
            else -> binding.bottomTab
        }
    }

    /**
     * Height = max(base height in px, widthPixels / 750 * 146) + dpToPx(min(14, bumpHeight)).
     * Example: width 1080 gives 1080 / 750 * 146 = 210.24, truncated to 210, which wins when
     * dpToPx of the base height is smaller, and bumpHeight 20 adds dpToPx(14). mainJsonModel must
     * be non-null.
     */
    private fun updateBumpImage() {
        val bumpImageView = bottomNavigationBar.bumpImageView
        // 特殊处理middleBump样式的角标图片
        val tabbar = AppFramework.mainJsonModel!!.tabbar
        // 设置角标高度，高度是TabBar和角标最大高度
        val layoutParams = bumpImageView.layoutParams
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        layoutParams.height = max(
            DimenUtil.dpToPx(tabbar.base.height),
            ((displayMetrics.widthPixels / 750f) * 146).toInt()
        ) + DimenUtil.dpToPx(min(14, tabbar.base.bumpHeight))
        bumpImageView.layoutParams = layoutParams
        context?.let { context ->
            val resources: Resources = context.resources
            // Looks the image up by name among the app's drawables; getIdentifier returns 0 for an
            // unknown name, and then the image view is left unchanged.
            val resourceId = resources.getIdentifier(
                tabbar.base.background.androidImage, "drawable", context.packageName
            )
            var drawable: Drawable? = null
            if (resourceId != 0) {
                drawable =
                    ResourcesCompat.getDrawable(resources, resourceId, null)
            }
            if (drawable != null) {
                bumpImageView.setImageDrawable(drawable)
                show(bumpImageView)
            }
        }
    }

    /**
     * Does nothing when no overlay is attached; clearing the field makes a second call a no-op.
     */
    private fun removeSnackBar() {
        snackBar?.let {
            requireActivity().windowManager.removeView(it.root)
            snackBar = null
        }
    }

    /**
     * 给当前样式的TabBar设置点击事件，并监听TabBar的可见性变化
     */
    private fun setupTabClickListener() {
        // Replaces the listener on the current style's bar. On a click it remembers the old
        // selection and selects the new tab. presentFloat and push pages open a transparent
        // Flutter activity, and after 800 ms the old tab is selected again, so the bar still marks
        // the page underneath. Every other page goes through showChildFragment.
        val bottomTabView = getBottomTabView(tabStyle)
        bottomTabView.onItemClick = object : BottomTabView.OnItemClickListener {
            override fun onClick(index: Int) {
                // 处理点击TabBar时的跳转逻辑
                val currentIndex = bottomTabView.getCurrentSelect()
                // 选中当前的TabBar
                bottomTabView.setItemSelected(index)

                // Reads AppFramework.pageInfos directly rather than this fragment's copy.
                val pageInfo = AppFramework.pageInfos[index]
                when (pageInfo.pageTransition) {
                    PageTransition.presentFloat, PageTransition.push -> {
                        openTransparentFlutterPage(pageInfo, pageInfo.pageTransition.name)
                        DelayedAction().schedule({
                            //still show pre page
                            bottomTabView.setItemSelected(currentIndex)
                        }, 800)
                    }
                    else -> {
                        showChildFragment(index, currentIndex)
                    }
                }
                if (currentIndex != index) {
                    // The value is null only when the outlink is null or blank. A false result
                    // (outlink present but no force key) is not null, so pageParam is checked only
                    // when there is no outlink.
                    val isFlutterPageOutlinkHandled =
                        if (pageInfo.outlink?.isNotBlank() == true) {
                            handleForceTabIndex(pageInfo.sign, pageInfo.outlink!!)
                        } else {
                            null
                        }
                    isFlutterPageOutlinkHandled
                        ?: handleForceTabIndex(pageInfo.sign, pageInfo.pageParam)
                }
            }
        }

        // 监听TabBar的可见性变化
        EventBus.get<Int>("tabbar_visible").observe(this) {
            onTabVisibleChanged(it)
        }
    }


    /**
     * Adds a full-width window at the bottom, with height base height + bumpHeight converted by
     * dpToPx, that neither takes focus nor blocks touches outside it. The view model and lifecycle
     * owner are bound first so the bar's binding expressions update.
     */
    private fun showBottomNavigationWindow() {
        val windowManager = requireActivity().windowManager
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = DimenUtil.dpToPx(
            AppFramework.mainJsonModel!!.tabbar.base.height + AppFramework.mainJsonModel!!.tabbar.base.bumpHeight
        )
        params.format = PixelFormat.RGBA_8888
        params.gravity = Gravity.END or Gravity.BOTTOM
        params.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        bottomNavigationBar.triggerViewModel(viewModel)

        bottomNavigationBar.lifecycleOwner = this

        // Every recorded view is removed before the add. When the style changes from one bump
        // style to the other, the same root is still attached, and adding it again without
        // removing it first would throw.
        if (sharedViews.size > 0) {
            for (view in sharedViews) {
                try {
                    windowManager.removeView(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            sharedViews.clear()
        }
        sharedViews.add(bottomNavigationBar.root)
        // 添加到Window中
        windowManager.addView(bottomNavigationBar.root, params)
    }

    /**
     * v must be a View visibility constant such as VISIBLE or GONE.
     */
    private fun onTabVisibleChanged(v: Int) {
        getBottomTabView(tabStyle).visibility = v
    }

    /**
     * The page's JSON is found by sign, and its "pageName" becomes the Flutter url. The sign and a
     * custom-parameter map holding the transition name go along as url params. The activity uses a
     * cached engine with a transparent background and keeps the engine when it finishes; the enter
     * and exit animations come from PageTransition.animations.
     */
    private fun openTransparentFlutterPage(curPageInfo: PageInfo, transition: String) {
        UiThread.post {
            AppLogger.log(tag, "覆盖弹出")
            val json = AppFramework.signToJson[curPageInfo.sign] as String
            val j = JSONObject(json)
            val bundle = mutableMapOf<String, Any>()
            bundle["hmas_page_sign"] = curPageInfo.sign
            val customParams = HashMap<String, Any>()
            customParams["pageTransition"] = transition
            bundle["hmas_page_custom_parameter"] = customParams
            val intent: Intent = FlutterBoostActivity.CachedEngineIntentBuilder(
                HogeFlutterTransparentActivity::class.java
            ).backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .destroyEngineWithActivity(false)
                .url(j.getString("pageName"))
                .urlParams(bundle)
                .build(AppRuntime.getInstance().context)
            AppRuntime.getInstance().context.startActivity(intent)
            val transitionAnim = PageTransition.animations(transition, true)
            (requireActivity()).overridePendingTransition(transitionAnim["enterAnim"]!!, transitionAnim["exitAnim"]!!)
        }
    }

    override fun provideViewModelParams(): MutableMap<Int, Any> {
        // Exposes the view model under AppConstants.viewModelKey for the layout's binding
        // variables.
        return mutableMapOf<Int, Any>(AppConstants.viewModelKey to viewModel)
    }

    /**
     * Acts only when sign is a String, params is a Map and the target child is a
     * FlutterPageFragment. The child's arguments change only while its custom-parameter map is
     * empty and params holds something besides a lone "sign" key: {"a":1} or {"sign":"x","a":1}
     * qualify, {"sign":"x"} and {} do not.
     */
    private fun handleFlutterPageEvent(paramMap: Map<*, *>, index: Int) {
        UiThread.post {
            val params = paramMap["params"]
            var sign = paramMap["sign"]
            if (sign is String && params is Map<*, *>
            ) {
                if (fragments[index] !is FlutterPageFragment) {
                    return@post
                }
                val curFragment = fragments[index] as FlutterPageFragment
                AppLogger.log(tag, "Jun------------>" + curFragment.url)
                val url = curFragment.url
                // A blank sign falls back to the page's url.
                if (sign.isBlank()) {
                    sign = url
                }
                val customParams =
                    curFragment.pageParams["hmas_page_custom_parameter"]
                if (customParams is Map<*, *>) {
                    if (customParams.isEmpty()
                        && params.isNotEmpty() && (params.size > 1 || (params.size == 1 && !params.containsKey(
                            "sign"
                        )))
                    ) {
                        AppLogger.log(tag, "Jun------------>$params")
                        AppLogger.log(
                            tag,
                            "Jun------------>当前切换的fragment的自定义页面参数还没有被赋值"
                        )
                        // Copying the current arguments keeps their other keys; only "url_param"
                        // is added.
                        val bundle = Bundle(curFragment.arguments)
                        val paramMapNew = HashMap<String, Any?>()
                        paramMapNew["hmas_page_sign"] = sign ?: curFragment.url
                        paramMapNew["hmas_page_custom_parameter"] = params
                        val f = Class.forName("androidx.fragment.app.Fragment")
                        val declaredField = f.getDeclaredField("mArguments")
                        declaredField.isAccessible = true
                        bundle.putSerializable("url_param", paramMapNew)
                        // Writing the private mArguments field directly bypasses setArguments,
                        // which refuses changes once the fragment's state has been saved.
                        declaredField[curFragment] = bundle
                    }
                }
            }
        }
    }
}

/*
 * Builds the home screen's pager from the drawer signs in the main config, and gives the home tabs
 * their style and height through LiveData. bind and attach set LiveData values directly, so both
 * must run on the main thread.
 */
package viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.home.HomeFragment
import app.home.PageFragment
import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.mod_home.activity.HomeActivity
import route.RouteHelper
import utils.DimenUtil

/** The pages beside the home page, by the main config's drawer signs. */
class PageConfig(val leftSign: String?, val rightSign: String?) {
    /**
     * A null or empty sign means there is no page on that side.
     */
    fun hasLeftPage(): Boolean = !leftSign.isNullOrEmpty()

    fun hasRightPage(): Boolean = !rightSign.isNullOrEmpty()
}

class HomeViewModel : ViewModel() {
    private val pageConfig = MutableLiveData<PageConfig>()
    val tabStyleLiveData = MutableLiveData<String>()
    val bottomMarginLiveData = MutableLiveData<Int>()

    fun getPageConfig(): MutableLiveData<PageConfig> = pageConfig

    /** Fills the home pager: the left page when there is one, the home page, then the right page. */
    fun bind(activity: HomeActivity) {
        val drawer = AppFramework.mainJsonModel?.drawer
        val config = PageConfig(drawer?.left, drawer?.right)
        pageConfig.value = config
        // With left "a" and no right, pages is ["a", HOME], so the pager has two pages and opens
        // on index 1, the home page.
        val pages = listOfNotNull(config.leftSign.takeIf { config.hasLeftPage() }, HOME, config.rightSign.takeIf { config.hasRightPage() })
        activity.binding.viewpager.adapter = object : FragmentStateAdapter(activity) {
            override fun getItemCount(): Int = pages.size

            // Each entry other than HOME is a drawer sign, which becomes a page through its route.
            override fun createFragment(position: Int): Fragment =
                if (pages[position] == HOME) HomeFragment() else drawerPage(pages[position])
        }
        // false jumps to the page without a smooth scroll.
        activity.binding.viewpager.setCurrentItem(pages.indexOf(HOME), false)
    }

    private fun drawerPage(sign: String): Fragment {
        val info = AppFramework.pageInfo(sign)
        return PageFragment.newInstance(RouteHelper.buildRouteWithParams(info.pageName, sign, info.pageParam))
    }

    /** Gives the home tabs their bar style and height from the main config. */
    fun attach(fragment: HomeFragment) {
        // Without a tabbar base, both LiveData keep their values.
        val base = AppFramework.mainJsonModel?.tabbar?.base ?: return
        tabStyleLiveData.value = base.style
        bottomMarginLiveData.value = DimenUtil.dpToPx(base.height)
    }

    companion object {
        /**
         * hasLeftPage and hasRightPage drop empty signs, so this marker cannot match a drawer
         * page.
         */
        private const val HOME = ""
    }
}

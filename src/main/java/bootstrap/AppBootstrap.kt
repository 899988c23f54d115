/*
 * Fills global holders that other code reads later: the router tables, the QR decoder, the
 * location provider, the calendar service and the account SDK list. The route groups must be added
 * before ARouter.init. The other steps only set or register objects, and each setter replaces
 * whatever was set before it.
 */
package bootstrap

import account.AccountManager
import android.app.Application
import app.common.util.QRUtil
import app.common.util.ZxingQrDecoder
import calendar.CalendarManager
import calendar.ProviderCalendarService
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.blankj.utilcode.util.Utils
import location.DeviceLocationProvider
import location.LocationHolder
import scan.ScanActivity
import sharesdk.ShareSdkStandIn

/**
 * Sets up the app's services before its initializers run: the utilities, the router and its scan
 * route, the QR decoder, the location provider, the calendar service and the share SDKs of each brand.
 */
object AppBootstrap {
    fun init(app: Application) {
        Utils.init(app)
        // No route tables are generated or found by a dex scan in this build, so the router gets
        // its own group (its interceptor service) and the scan page's route before it starts.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        // The group loader fills the routes map with the scan route, which points at ScanActivity
        // with no parameter types, priority -1 and Int.MIN_VALUE as its extra.
        LogisticsCenter.addRouteGroupDynamic("scan") { routes ->
            routes["/scan/ScanStyle1"] = RouteMeta.build(RouteType.ACTIVITY, ScanActivity::class.java, "/scan/ScanStyle1", "scan", null, -1, Int.MIN_VALUE)
        }
        // Runs after both groups are added, so the router finds its interceptor service and the
        // scan route when it starts.
        ARouter.init(app)
        QRUtil.setDecoder(ZxingQrDecoder())
        LocationHolder.setProvider(DeviceLocationProvider(app))
        CalendarManager.setService(ProviderCalendarService())
        // Registers one account SDK for each name in the list, in the list's order.
        listOf("WeChat", "weibo", "QQ").forEach { AccountManager.register(ShareSdkStandIn(it)) }
    }
}

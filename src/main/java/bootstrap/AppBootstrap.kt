package bootstrap

import account.AccountManager
import android.app.Application
import app.common.util.QRUtil
import app.common.util.ZxingQrDecoder
import calendar.CalendarManager
import calendar.ProviderCalendarService
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import location.DeviceLocationProvider
import location.LocationHolder
import sharesdk.ShareSdkStandIn

/**
 * Sets up the app's services before its initializers run: the utilities, the router, the QR
 * decoder, the location provider, the calendar service and the share SDKs of each brand.
 */
object AppBootstrap {
    fun init(app: Application) {
        Utils.init(app)
        ARouter.init(app)
        QRUtil.setDecoder(ZxingQrDecoder())
        LocationHolder.setProvider(DeviceLocationProvider(app))
        CalendarManager.setService(ProviderCalendarService())
        listOf("WeChat", "weibo", "QQ").forEach { AccountManager.register(ShareSdkStandIn(it)) }
    }
}

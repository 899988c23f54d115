/*
 * Changes the JVM default locale and the application resources' configuration in place. It can
 * also recreate the foreground activity, and it reports true to the callback every time.
 */
package app.common.util

import com.zenbefen.android.lib_base.base.BaseApplication
import runtime.AppRuntime
import java.util.Locale

object LocaleSwitcher {
    /** Makes [locale] the app's language; restart recreates the current screen in it. */
    @Suppress("DEPRECATION")
    fun applyLanguage(locale: Locale, restart: Boolean, callback: (Boolean) -> Unit) {
        Locale.setDefault(locale)
        val resources = BaseApplication.getInstance().resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // updateConfiguration is deprecated, which is why the warning is suppressed; it changes
        // the shared application resources, not those of any one activity.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        if (restart) {
            AppRuntime.currentActivity()?.recreate()
        }
        // recreate only schedules the new activity, so the callback runs before the screen is
        // rebuilt.
        callback(true)
    }
}

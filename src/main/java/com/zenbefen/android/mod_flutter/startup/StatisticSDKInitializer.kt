/*
 * Sets up statistics through the shared BaseInitializer flow: preInitialize registers a fresh
 * instance with InitializerManager, and initializeInternal later gives StatisticManager a
 * StatisticDelegate built on the context. The instance answers true both for needing user privacy
 * consent and for initializing only in the main process.
 */
package com.zenbefen.android.mod_flutter.startup

import android.content.Context
import androidx.startup.Initializer
import bridge.StatisticDelegate
import com.zenbefen.android.lib_base.base.BaseInitializer
import com.zenbefen.android.lib_repository.startup.RepositoryInitializer
import initializer.InitializerManager
import statistic.StatisticManager

class StatisticSDKInitializer : BaseInitializer() {
    private val TAG = "StatisticSDKInitializer"
    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        StatisticManager.setup(StatisticDelegate(context))
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        InitializerManager.register(StatisticSDKInitializer())
    }

    /**
     * RepositoryInitializer is listed so App Startup runs it first.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf(RepositoryInitializer::class.java)

    override fun needUserPrivacy(): Boolean {
        return true
    }

    override fun onlyInitializeInMainProcess(): Boolean {
        return true
    }

}

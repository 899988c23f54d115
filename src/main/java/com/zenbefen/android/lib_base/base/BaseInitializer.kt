/*
 * Base for App Startup initializers. preInitialize always runs at startup, and initializeInternal
 * runs there only when needUserPrivacy is false.
 */
package com.zenbefen.android.lib_base.base

import android.content.Context
import androidx.startup.Initializer

/**
 * An App Startup initializer. create() runs preInitialize, then initializeInternal unless the
 * initializer needs the user's privacy consent: those wait for InitializerManager.initializeAll.
 */
abstract class BaseInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        preInitialize(context)
        if (!needUserPrivacy()) {
            initializeInternal(context)
        }
    }

    open fun preInitialize(context: Context) {}

    open fun initializeInternal(context: Context) {}

    /**
     * With no dependencies, App Startup gives no order among these initializers.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    open fun needUserPrivacy(): Boolean = false

    open fun onlyInitializeInMainProcess(): Boolean = false
}

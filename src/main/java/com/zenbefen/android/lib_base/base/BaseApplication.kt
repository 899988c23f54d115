/*
 * Keeps the application reachable through getInstance and starts the initializers that wait for
 * it. App Startup's initializers run after attachBaseContext and before onCreate, so the instance
 * is already set when they run.
 */
package com.zenbefen.android.lib_base.base

import android.app.Application
import android.content.Context
import initializer.InitializerManager
import tracker.ActivityTracker

/**
 * The manifest's application. App Startup's initializers run before onCreate; once the app has
 * started, InitializerManager runs the initializers that waited for it.
 */
open class BaseApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This is set here, not in onCreate, so that initializers and paths used before onCreate
        // can call getInstance.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker)
        InitializerManager.initializeAll()
    }

    companion object {
        /**
         * getInstance before attachBaseContext throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}

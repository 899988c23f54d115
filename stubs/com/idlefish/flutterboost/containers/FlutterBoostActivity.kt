/*
 * Stand-in for FlutterBoost's page activity and its intent builder (not served here): instead of
 * a Flutter page it shows a plain view that names the page's url.
 */
package com.idlefish.flutterboost.containers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode
import java.io.Serializable

open class FlutterBoostActivity : Activity() {
    val url: String
        get() = intent.getStringExtra(EXTRA_URL) ?: ""

    @Suppress("UNCHECKED_CAST")
    val urlParams: Map<String, Any>
        get() = intent.getSerializableExtra(EXTRA_URL_PARAM) as? Map<String, Any> ?: emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = url })
    }

    class CachedEngineIntentBuilder(private val activityClass: Class<out FlutterBoostActivity>) {
        /**
         * This activity never reads the background mode, whereas a transparent mode in
         * FlutterBoost makes the page see-through.
         */
        private var backgroundMode = BackgroundMode.opaque
        private var destroyEngine = false
        private var url = ""
        private var params: Map<String, Any> = emptyMap()

        fun backgroundMode(mode: BackgroundMode) = apply { backgroundMode = mode }

        fun destroyEngineWithActivity(destroy: Boolean) = apply { destroyEngine = destroy }

        fun url(url: String) = apply { this.url = url }

        fun urlParams(params: Map<String, Any>) = apply { this.params = params }

        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name)
            .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngine)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_URL_PARAM, HashMap(params) as Serializable)
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_URL_PARAM = "url_param"
        const val EXTRA_BACKGROUND_MODE = "background_mode"
        const val EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity"
    }
}

/*
 * Registers one listener with every enabled location provider and turns each fix into a
 * LocationInfo for a single callback that can be replaced. LocationCallbackImpl adapts a string
 * callback into such a callback: LocationJsonWriter produces JSON text and hands it over through a
 * continuation.
 */
package app.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import location.DeviceLocationProvider
import location.LocationInfo
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Follows the device's location until stopped, giving each one to its listener. */
class LocationClient private constructor(private val context: Context) : LocationListener {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: ((LocationInfo) -> Unit)? = null

    fun setListener(listener: (LocationInfo) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun start() {
        manager.getProviders(true).forEach {
            // Updates come at most every 1000 ms with no minimum distance and are delivered on the
            // main looper; start assumes location permission has already been granted.
            manager.requestLocationUpdates(it, 1000L, 0f, this, Looper.getMainLooper())
        }
    }

    fun stop() {
        // One call removes this listener from every provider it was registered with.
        manager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        // Fixes that arrive before setListener is called are dropped.
        listener?.invoke(DeviceLocationProvider.toInfo(context, location))
    }

    companion object {
        /**
         * A new client replaces the stored one when the stored client's context differs from the
         * caller's application context; otherwise the existing client, with its listener, is
         * returned.
         */
        private var instance: LocationClient? = null

        /** One client for the application. */
        fun getInstance(context: Context): LocationClient =
            instance?.takeIf { it.context == context.applicationContext }
                ?: LocationClient(context.applicationContext).also { instance = it }
    }
}

/** Gives each location to the callback as the JSON of LocationJsonWriter. */
class LocationCallbackImpl(private val callback: (String) -> Unit) : (LocationInfo) -> Unit {
    override fun invoke(location: LocationInfo) {
        // getOrThrow unwraps the continuation's result, so a failure that the writer reports is
        // thrown instead of being passed to the callback.
        LocationJsonWriter(Continuation(EmptyCoroutineContext) { callback(it.getOrThrow()) }).invoke(location)
    }
}

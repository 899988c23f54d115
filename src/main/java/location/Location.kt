/*
 * Turns a device location into a LocationInfo of coordinates and address parts. LocationHolder
 * keeps the one provider the app registers, and callers may find it null. DeviceLocationProvider
 * answers at once with the last known fix of any enabled provider. Otherwise it registers for
 * updates on the main looper and removes itself after the first fix. toInfo then asks Geocoder for
 * one address and turns every missing part into an empty string.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.util.Locale

/**
 * The address parts are never null: toInfo stores an empty string for any part that Geocoder
 * lacks.
 */
class LocationInfo(
    val longitude: Double,
    val latitude: Double,
    val province: String,
    val city: String,
    val area: String,
    val street: String,
    val address: String
)

/** Gives one location to its callback. */
interface LocationProvider {
    fun requestLocation(callback: (LocationInfo) -> Unit)
}

/** The provider that the app sets at start. */
object LocationHolder {
    private var provider: LocationProvider? = null

    fun getProvider(): LocationProvider? = provider

    fun setProvider(provider: LocationProvider?) {
        this.provider = provider
    }
}

/**
 * Locations of the device's LocationManager (the last known one, else the next one that comes),
 * with the address of the Geocoder where it has one.
 */
class DeviceLocationProvider(context: Context) : LocationProvider {
    private val context = context.applicationContext
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Callers must hold location permission first; without it, the LocationManager calls throw
     * SecurityException to the caller.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocation(callback: (LocationInfo) -> Unit) {
        val providers = manager.getProviders(true)
        // Providers are tried in the order that getProviders returns them, and the first one with
        // any cached fix wins, however old that fix is.
        val last = providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        // return callback(...) yields Unit, so the callback runs once and no updates are
        // requested.
        if (last != null) return callback(toInfo(context, last))
        // With no provider enabled, it falls back to GPS_PROVIDER, and the callback runs only once
        // that provider reports a fix.
        val provider = providers.firstOrNull() ?: LocationManager.GPS_PROVIDER
        // Zero minimum time and distance take the first fix that arrives. The listener removes
        // itself before calling back, so the callback runs once.
        manager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                callback(toInfo(context, location))
            }
        }, Looper.getMainLooper())
    }

    companion object {
        @Suppress("DEPRECATION")
        fun toInfo(context: Context, location: Location): LocationInfo {
            // getFromLocation runs a blocking lookup and throws IOException when no network or
            // backend is available. The catch turns any such failure into empty address parts.
            val address = try {
                Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            // The constructor takes longitude before latitude, the reverse of getFromLocation's
            // argument order.
            return LocationInfo(
                location.longitude, location.latitude,
                address?.adminArea ?: "", address?.locality ?: "", address?.subLocality ?: "",
                address?.thoroughfare ?: "", address?.getAddressLine(0) ?: ""
            )
        }
    }
}

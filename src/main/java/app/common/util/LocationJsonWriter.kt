/*
 * Receives one LocationInfo and resumes the suspended caller with a JSON object string. The object
 * holds the coordinates and address parts under fixed keys.
 */
package app.common.util

import location.LocationInfo
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LocationJsonWriter(private val continuation: Continuation<String>) :
    (LocationInfo) -> Unit {

    override fun invoke(location: LocationInfo) {
        val json = JSONObject().apply {
            put("longitude", location.longitude)
            put("latitude", location.latitude)
            put("province", location.province)
            put("city", location.city)
            put("area", location.area)
            put("street", location.street)
            put("address", location.address)
        }

        // This must run at most once per continuation, because a second resume would throw.
        continuation.resume(json.toString())
    }
}

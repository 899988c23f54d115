/*
 * Called with results that are passed on from an activity; data is null when the finished activity
 * returned no intent.
 */
package callback

import android.app.Activity
import android.content.Intent

/** Receives the activity results that AccountManager hands to every SDK. */
interface ResultHandler {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}

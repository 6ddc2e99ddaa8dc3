/*
 * Initializes Firebase when the process starts, unless an instance already exists. A failure is
 * logged instead of thrown, so the app still launches.
 */
package shop.triptw.app

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp

class TripTwApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        try {
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this)
            }
            Log.i(TRIP_TW_LOG_TAG, "Firebase initialized")
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Firebase init skipped, startup will use Base64 defaults", error)
        }
    }
}

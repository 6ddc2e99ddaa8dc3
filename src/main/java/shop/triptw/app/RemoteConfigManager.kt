/*
 * Reads the config endpoint and fallback shop URL from Firebase Remote Config, with the
 * EncodedUrls values registered as defaults. Those defaults are returned as they are if any step
 * throws.
 */
package shop.triptw.app

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.TimeUnit

object RemoteConfigManager {
    private const val KEY_CONFIG_ENDPOINT = "config_endpoint"
    private const val KEY_FALLBACK_SHOP_URL = "fallback_shop_url"
    private const val FETCH_TIMEOUT_SECONDS = 5L

    class Endpoints(val configEndpoint: String, val fallbackShopUrl: String)

    fun fetchEndpoints(context: Context): Endpoints {
        /**
         * Built before the try so the catch block can return it.
         */
        val defaults = Endpoints(EncodedUrls.configEndpoint(), EncodedUrls.fallbackShop())
        return try {
            val config = FirebaseRemoteConfig.getInstance()
            config.setDefaultsAsync(
                mapOf(
                    KEY_CONFIG_ENDPOINT to defaults.configEndpoint,
                    KEY_FALLBACK_SHOP_URL to defaults.fallbackShopUrl,
                ),
            )
            // Blocks the caller for up to five seconds. Tasks.await throws on timeout, on a failed
            // fetch, or when it is called on the main thread, and each of these ends in the catch.
            Tasks.await(config.fetchAndActivate(), FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            // After activation, getString gives the fetched value for each key if there is one,
            // and otherwise the default set above.
            Endpoints(config.getString(KEY_CONFIG_ENDPOINT), config.getString(KEY_FALLBACK_SHOP_URL))
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Remote Config unavailable, using Base64 defaults", error)
            defaults
        }
    }
}

/*
 * Works out which URL the app opens at launch, doing all network and preference work on
 * Dispatchers.IO. resolve asks RemoteConfigManager for endpoints, then calls the prepare endpoint,
 * whose JSON "url" field Utils turns into a launch URL. A successful result is stored in shared
 * preferences with a timestamp. If the fetch gives nothing, resolve uses a cached URL less than
 * six hours old, and failing that the endpoints' fallback or EncodedUrls.fallbackShop(). Every
 * returned value passes through Utils.normalizeLaunchUrl.
 */
package shop.triptw.app

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

object StartupManager {
    private const val PREFS = "trip_tw_startup"
    private const val KEY_SHOP_URL = "shop_url"
    private const val KEY_CACHED_AT = "cached_at"
    /**
     * readCachedShopUrl ignores entries older than this; six hours is 21,600,000 ms.
     */
    private val cacheTtlMs = TimeUnit.HOURS.toMillis(6)

    /**
     * Because of withContext, this can be called from a main-thread coroutine without blocking it.
     * The order of preference is a fresh prepare response, then an unexpired cache entry, then the
     * fallback.
     */
    suspend fun resolve(context: Context): String = withContext(Dispatchers.IO) {
        val endpoints = RemoteConfigManager.fetchEndpoints(context)
        val workerUrl = fetchPrepareLaunchUrl(endpoints.configEndpoint)
        if (!workerUrl.isNullOrBlank()) {
            val normalized = Utils.normalizeLaunchUrl(workerUrl)
            // Only a successful prepare response refreshes the cached URL and its timestamp, so
            // the cache and fallback paths never extend the six-hour window.
            writeCachedShopUrl(context, normalized)
            Log.i(TRIP_TW_LOG_TAG, "Prepare API returned launch URL")
            return@withContext normalized
        }

        Log.w(TRIP_TW_LOG_TAG, "Prepare request failed, trying cached shopUrl")
        val cached = readCachedShopUrl(context)
        if (cached != null) {
            Log.i(TRIP_TW_LOG_TAG, "Using cached shopUrl")
            return@withContext Utils.normalizeLaunchUrl(cached)
        }

        // A blank fallback from the endpoints is replaced by EncodedUrls.fallbackShop().
        val fallback =
            endpoints.fallbackShopUrl.takeIf { it.isNotBlank() } ?: EncodedUrls.fallbackShop()
        Log.i(TRIP_TW_LOG_TAG, "No cache available, using hardcoded fallback")
        return@withContext Utils.normalizeLaunchUrl(fallback)
    }

    /**
     * Returns null for a blank endpoint, a non-2xx status, a failed request, invalid JSON, a
     * missing url field or a failed conversion. A JSONObject parse error is caught below.
     */
    private fun fetchPrepareLaunchUrl(configEndpoint: String): String? {
        val apiUrl = configEndpoint.trim()
        if (apiUrl.isBlank()) {
            Log.w(TRIP_TW_LOG_TAG, "Config endpoint URL is blank")
            return null
        }

        return try {
            val body = httpGet(apiUrl) ?: return null
            // optString gives an empty value for a missing key, so an absent field and a blank
            // field both reach the check below.
            val shopUrl = JSONObject(body).optString("url").trim()
            if (shopUrl.isBlank()) {
                Log.w(TRIP_TW_LOG_TAG, "Prepare response missing url field")
                return null
            }
            val launchUrl = Utils.installUrlToLaunchUrl(shopUrl)
            if (launchUrl.isBlank()) {
                Log.w(TRIP_TW_LOG_TAG, "Prepare URL could not be converted to launch URL")
                return null
            }
            Utils.normalizeLaunchUrl(launchUrl)
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Prepare API request failed", error)
            null
        }
    }
  
    private fun readCachedShopUrl(context: Context): String? {
        return try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val cachedAt = prefs.getLong(KEY_CACHED_AT, 0L)
            // A zero timestamp means nothing was ever written. For example, an entry written seven
            // hours ago is 25,200,000 ms old, which is over the limit, so the method returns null
            // and resolve moves on to the fallback.
            if (cachedAt <= 0L || System.currentTimeMillis() - cachedAt > cacheTtlMs) {
                return null
            }
            prefs.getString(KEY_SHOP_URL, null)?.takeIf { it.isNotBlank() }
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Read cache failed", error)
            null
        }
    }

    /**
     * apply() updates memory at once and writes to disk in the background. Errors are only logged,
     * so startup continues without a cache.
     */
    private fun writeCachedShopUrl(context: Context, shopUrl: String) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_SHOP_URL, shopUrl)
                .putLong(KEY_CACHED_AT, System.currentTimeMillis())
                .apply()
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Write cache failed", error)
        }
    }

    /**
     * Returns the body only for 2xx responses; other statuses and any exception give null. Connect
     * and read each allow 8 seconds, so one call can take about 16 seconds before it gives up.
     */
    private fun httpGet(url: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 8000
                readTimeout = 8000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "ExampleShopApp/1.0")
            }

            val code = connection.responseCode
            if (code !in 200..299) {
                Log.w(TRIP_TW_LOG_TAG, "Prepare HTTP status=$code")
                return null
            }

            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "Prepare HTTP request error", error)
            null
        } finally {
            // runCatching keeps a disconnect error from replacing the value already returned.
            runCatching { connection?.disconnect() }
        }
    }
}

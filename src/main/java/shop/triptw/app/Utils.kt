/*
 * URL helpers shared by startup and navigation. They decode Base64 and return an empty string on
 * failure, switch http to https for hosts in apkShopHosts, and turn an install URL into a launch
 * URL that carries one query parameter.
 */
package shop.triptw.app

import android.net.Uri
import android.util.Base64
import android.util.Log
import java.util.Locale

const val TRIP_TW_LOG_TAG = ""

object Utils {
    private val apkShopHosts: Set<String> =
        setOf(decodeUrl(""), decodeUrl(""))

    fun decodeUrl(encoded: String): String =
        try {
            String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "decodeUrl failed", error)
            ""
        }

    /**
     * Blank input gives an empty string. Otherwise the trimmed input comes back unchanged unless
     * its scheme is http and its lowercased host is in apkShopHosts. In that case only the scheme
     * changes, and the path and query are kept.
     */
    fun normalizeLaunchUrl(url: String): String {
        val trimmed = url.trim()
        if (trimmed.isBlank()) return ""
        return try {
            val uri = Uri.parse(trimmed)
            val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
            if (uri.scheme.equals("http", ignoreCase = true) && host in apkShopHosts) {
                uri.buildUpon().scheme("https").build().toString()
            } else {
                trimmed
            }
        } catch (error: Exception) {
            Log.w(TRIP_TW_LOG_TAG, "normalizeLaunchUrl failed", error)
            trimmed
        }
    }

    /**
     * Removes installSuffix when the URL ends with it, then appends one key=value query to what is
     * left and normalizes the result. For example, origin O becomes "O/?key=value".
     */
    fun installUrlToLaunchUrl(installUrl: String): String {
        val trimmed = installUrl.trim().trimEnd(*charArrayOf())
        if (trimmed.isBlank()) return ""
        val installSuffix = decodeUrl("")
        val origin = if (trimmed.endsWith(installSuffix, ignoreCase = false)) {
            trimmed.removeSuffix(installSuffix)
        } else {
            trimmed
        }
        val sourceKey = decodeUrl("")
        val sourceValue = decodeUrl("")
        return normalizeLaunchUrl("$origin/?$sourceKey=$sourceValue")
    }
}

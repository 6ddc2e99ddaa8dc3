/*
 * Handles back presses and load errors for the shop WebView. On checkout pages, handleBack jumps
 * to the nearest earlier history entry that looks like a product, cart, shop or home page; if
 * there is none, it loads the cart on the current origin. On other pages it uses the plain WebView
 * back. recoverFromCacheMiss uses the same history search, then loads the site root or
 * EncodedUrls.fallbackShop().
 */
package shop.triptw.app

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import java.util.Locale

object WebNavigationHelper {
    private val checkoutMarkers = listOf("/checkout", "order-pay", "order-received")

    /**
     * Returns true when it has handled the press and false when the caller should handle it. An
     * empty current URL always returns false.
     */
    fun handleBack(webView: WebView): Boolean {
        val current = webView.url?.trim().orEmpty()
        if (current.isEmpty()) return false

        if (isCheckoutLike(current)) {
            if (goBackToPreferred(webView)) return true
            val cartUrl = Utils.normalizeLaunchUrl("${shopOrigin(current)}/cart/")
            Log.i(TRIP_TW_LOG_TAG, "Checkout back -> load cart $cartUrl")
            webView.loadUrl(cartUrl)
            return true
        }

        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun recoverFromCacheMiss(webView: WebView) {
        Log.w(TRIP_TW_LOG_TAG, "Recovering from ERR_CACHE_MISS")
        // If no earlier page qualifies, the current origin's root is loaded. With no current URL,
        // the encoded fallback shop is loaded instead.
        if (goBackToPreferred(webView)) return

        val current = webView.url?.trim().orEmpty()
        val fallback = if (current.isNotEmpty()) {
            Utils.normalizeLaunchUrl("${shopOrigin(current)}/")
        } else {
            EncodedUrls.fallbackShop()
        }
        webView.loadUrl(Utils.normalizeLaunchUrl(fallback))
    }

    /**
     * Searches backwards from the entry before the current one, so the nearest match wins. For
     * example, with currentIndex 5 and a match at index 2, steps is -3 and the WebView moves back
     * three entries. Returns false when no entry qualifies.
     */
    private fun goBackToPreferred(webView: WebView): Boolean {
        val list = webView.copyBackForwardList()
        val currentIndex = list.currentIndex
        for (index in currentIndex - 1 downTo 0) {
            val historyUrl = list.getItemAtIndex(index).url.orEmpty()
            if (!isPreferredBackTarget(historyUrl)) continue
            val steps = index - currentIndex
            webView.goBackOrForward(steps)
            Log.i(TRIP_TW_LOG_TAG, "Back to history target: $historyUrl")
            return true
        }
        return false
    }

    private fun isCheckoutLike(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        return checkoutMarkers.any { lower.contains(it) }
    }

    /**
     * Add-to-cart and wc-ajax URLs are rejected before the path checks. "/?" matches any URL whose
     * query follows the root path.
     */
    private fun isPreferredBackTarget(url: String): Boolean {
        if (!isSafeBackUrl(url)) return false
        val lower = url.lowercase(Locale.ROOT)
        return lower.contains("/product/") ||
            lower.contains("/cart") ||
            lower.contains("/shop") ||
            lower.contains("/product-category") ||
            lower.contains("/?") ||
            isShopHome(lower)
    }

    private fun isSafeBackUrl(url: String): Boolean {
        if (url.isBlank()) return false
        if (url == "about:blank") return false
        val lower = url.lowercase(Locale.ROOT)
        if (lower.contains("add-to-cart") || lower.contains("add_to_cart") || lower.contains("wc-ajax")) {
            return false
        }
        return true
    }

    private fun isShopHome(url: String): Boolean =
        try {
            val uri = Uri.parse(url)
            val path = uri.path.orEmpty().trimEnd(*charArrayOf())
            path.isEmpty() || path == "/"
        } catch (_: Exception) {
            false
        }

    private fun shopOrigin(url: String): String =
        try {
            val uri = Uri.parse(url)
            "${uri.scheme}://${uri.host}"
        } catch (_: Exception) {
            Utils.decodeUrl("")
        }
}

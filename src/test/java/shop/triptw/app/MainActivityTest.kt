/*
 * Runs MainActivity under Robolectric, using a local prepare server and published Remote Config
 * values, to check the launch URL, the splash overlay, back navigation and cache-miss recovery.
 * launch() builds a fresh activity and waits until its WebView has a URL. visit() only pushes
 * history entries onto the shadow WebView, so each assertion reads the URL that the back or error
 * handling moved to.
 */
package shop.triptw.app

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val shop = "https://shop.example"

    /**
     * Clears the published endpoint so the next test starts with nothing published.
     */
    @After
    fun tearDown() = publish("config_endpoint", null)

    private fun launch(): Pair<MainActivity, WebView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to activity.findViewById<WebView>(R.id.webView).awaitUrl()
    }

    private fun MainActivity.splash() = findViewById<View>(R.id.splashOverlay).visibility

    private fun WebView.visit(vararg urls: String) = urls.forEach { shadowOf(this).pushEntryToHistory(it) }

    @Test
    fun launchLoadsPreparedUrlAndHidesSplashWhenPageFinishes() {
        // Published before launch because the activity starts resolving during onCreate.
        val server = startPrepareServer("/prepare" to (200 to """{"url": "$shop"}"""))
        publish("config_endpoint", server.url("/prepare"))
        val (activity, webView) = launch()
        // Safe to stop here because awaitUrl has returned, so the prepare answer has already been
        // used.
        server.stop(0)

        // The prepared shop URL is expected in the form that installUrlToLaunchUrl gives it.
        assertEquals(Utils.installUrlToLaunchUrl(shop), webView.url)
        assertEquals(View.VISIBLE, activity.splash())
        assertEquals(activity.getString(R.string.splash_loading), activity.findViewById<TextView>(R.id.splashMessage).text)
        // The test calls onPageFinished by hand. Only this call hides the splash.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        assertEquals(View.GONE, activity.splash())
    }

    @Test
    fun backFromCheckoutGoesToShopPageElseCart() {
        val (activity, webView) = launch()
        // With history product, add-to-cart, checkout, back from checkout skips the add-to-cart
        // entry and lands on the product page.
        webView.visit("$shop/product/tea/", "$shop/?add-to-cart=7", "$shop/checkout/")
        activity.onBackPressed()
        assertEquals("$shop/product/tea/", webView.url)

        val (other, page) = launch()
        // With only order-pay in history, there is no shop page to return to, so back goes to
        // /cart/.
        page.visit("$shop/checkout/order-pay/7/")
        other.onBackPressed()
        assertEquals("$shop/cart/", page.url)
    }

    @Test
    fun backOnOtherPagesUsesHistoryThenClosesActivity() {
        val (activity, webView) = launch()
        webView.visit("$shop/shop/", "$shop/my-account/")
        activity.onBackPressed()
        assertEquals("$shop/shop/", webView.url)
        activity.onBackPressed()
        // The second press has no earlier page to go to and falls through to finishing the
        // activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cacheMissGoesBackToShopPageElseOrigin() {
        val (_, webView) = launch()
        val client = shadowOf(webView).webViewClient
        webView.visit("$shop/product/tea/", "$shop/checkout/")
        // An error other than ERR_CACHE_MISS leaves the page where it was.
        client.onReceivedError(webView, -1, "net::ERR_TIMED_OUT", webView.url)
        assertEquals("$shop/checkout/", webView.url)
        client.onReceivedError(webView, -1, "net::ERR_CACHE_MISS", webView.url)
        assertEquals("$shop/product/tea/", webView.url)

        val (_, other) = launch()
        other.visit("$shop/my-account/orders/")
        // With no earlier shop page in history, a cache miss loads the shop origin.
        shadowOf(other).webViewClient.onReceivedError(other, -1, "net::ERR_CACHE_MISS", other.url)
        assertEquals("$shop/", other.url)
    }
}

/*
 * Calls StartupManager.resolve directly, with the published config endpoint pointing at a local
 * server whose paths answer with a URL, an empty object or a 500. The tests show that a prepared
 * URL is returned and then reused when later prepares fail. They also show that a stale cached URL
 * gives way to the published fallback, and that the EncodedUrls fallback is used when nothing is
 * published.
 */
package shop.triptw.app

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartupManagerTest {
    private val shop = "https://shop.example"
    /**
     * Created again for each test instance and stopped in tearDown.
     */
    private val server = startPrepareServer(
        "/prepare" to (200 to """{"url": "$shop"}"""),
        "/no-url" to (200 to "{}"),
        "/error" to (500 to ""),
    )
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        publish("config_endpoint", null)
        publish("fallback_shop_url", null)
        server.stop(0)
    }

    /**
     * Publishes the endpoint for the given path and then blocks until resolve finishes.
     */
    private fun resolveWith(endpointPath: String): String {
        publish("config_endpoint", server.url(endpointPath))
        return runBlocking { StartupManager.resolve(context) }
    }

    @Test
    fun preparedUrlIsLaunchedCachedAndUsedWhenPrepareFails() {
        val launchUrl = Utils.installUrlToLaunchUrl(shop)
        // Order matters here: this call caches the URL that the /error and /no-url calls then fall
        // back on.
        assertEquals(launchUrl, resolveWith("/prepare"))
        assertEquals(launchUrl, resolveWith("/error"))
        assertEquals(launchUrl, resolveWith("/no-url"))
    }

    @Test
    fun expiredCacheGivesWayToPublishedFallback() {
        context.getSharedPreferences("trip_tw_startup", Context.MODE_PRIVATE).edit()
            .putString("shop_url", "$shop/old/")
            .putLong("cached_at", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7))
            .commit()
        publish("fallback_shop_url", "https://fallback.example/")
        assertEquals("https://fallback.example/", resolveWith("/error"))
    }

    @Test
    fun withNothingPublishedTheEncodedDefaultsStand() {
        val resolved = runBlocking { StartupManager.resolve(context) }
        // With nothing published, the result is expected to be the EncodedUrls fallback after
        // normalizeLaunchUrl.
        assertEquals(Utils.normalizeLaunchUrl(EncodedUrls.fallbackShop()), resolved)
    }
}

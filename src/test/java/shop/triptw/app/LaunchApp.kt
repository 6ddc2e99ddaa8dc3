package shop.triptw.app

import android.view.View
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: Robolectric hosts the app as a device would; the README's start command runs it. */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        // Page loads complete from before the launch URL can arrive, so the first load finishes too.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val webView = controller.get().findViewById<WebView>(R.id.webView)
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        val activity = controller.start().resume().visible().get()
        println("Loaded URL: ${webView.awaitUrl().url}")
        println("Splash showing: ${activity.findViewById<View>(R.id.splashOverlay).visibility == View.VISIBLE}")
    }
}

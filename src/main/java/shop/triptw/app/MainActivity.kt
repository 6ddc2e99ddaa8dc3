/*
 * Hosts one WebView under a splash overlay and loads the URL that StartupManager.resolve returns,
 * from a coroutine on the main scope. The overlay stays visible until a page finishes. A
 * main-frame ERR_CACHE_MISS is passed to WebNavigationHelper. Back presses go to
 * WebNavigationHelper first. The scope is cancelled in onDestroy, so a resolve still running at
 * that point may never reach loadUrl.
 */
package shop.triptw.app

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : Activity() {
    private val scope = MainScope()
    private lateinit var webView: WebView
    private lateinit var splashOverlay: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        splashOverlay = findViewById(R.id.splashOverlay)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                splashOverlay.visibility = View.GONE
            }

            // Called for main-frame errors only.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                if (description.orEmpty().contains("ERR_CACHE_MISS")) {
                    WebNavigationHelper.recoverFromCacheMiss(view)
                }
            }
        }
        // Launched rather than run inline, so onCreate returns before the start URL has been
        // resolved.
        scope.launch { webView.loadUrl(StartupManager.resolve(this@MainActivity)) }
    }

    override fun onBackPressed() {
        // When handleBack reports false, the default behaviour finishes the activity, as the
        // back-navigation test expects.
        if (!WebNavigationHelper.handleBack(webView)) super.onBackPressed()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}

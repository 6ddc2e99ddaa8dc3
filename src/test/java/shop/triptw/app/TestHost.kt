package shop.triptw.app

import android.os.Looper.getMainLooper
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** A local stand-in for the prepare endpoint: each path answers with its status and body. */
fun startPrepareServer(vararg answers: Pair<String, Pair<Int, String>>): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val (code, body) = answers.toMap()[exchange.requestURI.path] ?: (404 to "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

fun HttpServer.url(path: String) = "http://127.0.0.1:${address.port}$path"

/** Publishes a Remote Config value through the setting that the Remote Config stand-in reads. */
fun publish(key: String, value: String?) {
    if (value == null) System.clearProperty("remoteconfig.$key") else System.setProperty("remoteconfig.$key", value)
}

/** Runs the main Looper, as the device would, until the WebView has loaded a URL. */
fun WebView.awaitUrl(): WebView {
    val deadline = System.currentTimeMillis() + 15_000
    while (url == null && System.currentTimeMillis() < deadline) {
        shadowOf(getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(getMainLooper()).idle()
    return this
}

/*
 * Test helper that launches the Capacitor MainActivity and plays the page's side of the bridge. It
 * posts JSON messages to the WebView's androidBridge interface and reads each answer from the last
 * JavaScript the bridge evaluated. post runs only the non-main loopers, send then drains all of
 * them, and call pairs send with reply.
 */
package app.lanberex

import android.content.pm.PackageInfo
import android.os.Looper
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity under Robolectric and talks to AudioRoute through the bridge, as the page does. */
class Shell {
    val controller = run {
        // The shadow WebView reports this package, set before setup builds the activity.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    val activity: MainActivity = controller.get()
    private val webView = shadowOf(activity.bridge.webView)
    private var callbackId = 0

    /** Posts one AudioRoute call to the bridge's JavaScript interface and returns its callback id. */
    fun send(method: String, options: String = "{}"): String = post(method, options).also { idle() }

    /** Like [send], but only the plugin thread runs: what the call posts to the main looper waits. */
    fun post(method: String, options: String = "{}"): String {
        // Ids count up from 1 per Shell and let reply match an answer to its call.
        val id = "${++callbackId}"
        (webView.getJavascriptInterface("androidBridge") as MessageHandler)
            .postMessage("""{"callbackId":"$id","pluginId":"AudioRoute","methodName":"$method","options":$options}""")
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        return id
    }

    /** The reply that the bridge handed to the page for call [id]. */
    fun reply(id: String): JSONObject {
        // Only the last evaluated script is kept, so a reply must be read before the next call; a
        // mismatched id fails the check.
        val reply = JSONObject(webView.lastEvaluatedJavascript.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
        check(reply.getString("callbackId") == id) { "no reply to call $id" }
        return reply
    }

    fun call(method: String, options: String = "{}") = reply(send(method, options))

    /** Runs what the plugin thread and the main looper have queued. */
    fun idle() = repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
}

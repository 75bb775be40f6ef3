package app.lanberex

import android.content.pm.PackageInfo
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity under Robolectric and talks to AudioRoute through the bridge, as the page does. */
class Shell {
    val activity: MainActivity

    init {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private var callbackId = 0

    /** Sends one AudioRoute call and returns the reply that the bridge hands to the page. */
    fun call(method: String, options: String = "{}"): JSONObject {
        val webView = shadowOf(activity.bridge.webView)
        val id = "${++callbackId}"
        (webView.getJavascriptInterface("androidBridge") as MessageHandler)
            .postMessage("""{"callbackId":"$id","pluginId":"AudioRoute","methodName":"$method","options":$options}""")
        idle()
        val reply = JSONObject(webView.lastEvaluatedJavascript.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
        check(reply.getString("callbackId") == id) { "no reply to $method" }
        return reply
    }

    fun idle() = repeat(3) { ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() } }
}

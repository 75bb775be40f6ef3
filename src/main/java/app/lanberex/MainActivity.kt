/*
 * Hosts the Capacitor bridge and registers AudioRoutePlugin before super.onCreate builds it.
 */
package app.lanberex

import android.os.Bundle
import com.getcapacitor.BridgeActivity

class MainActivity : BridgeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        registerPlugin(AudioRoutePlugin::class.java)
        super.onCreate(savedInstanceState)
    }
}

/*
 * Hosts the Compose UI. Under the app theme it gets the activity-scoped LanberexViewModel and
 * shows the landing screen, which receives only the language flag, until its callback switches to
 * the full app.
 */
package app.lanberex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import app.lanberex.ui.LanberexApp
import app.lanberex.ui.screens.AppLandingScreen
import app.lanberex.ui.theme.LanberexTheme

/** Starts the native UI: the landing screen, then the app once its button is tapped. */
class LanberexActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LanberexTheme {
                val vm: LanberexViewModel = viewModel()
                // This is a plain remember, so after the activity is recreated the landing screen
                // shows again, even if the user had already entered.
                var entered by remember { mutableStateOf(false) }
                if (entered) LanberexApp(vm) else AppLandingScreen(vm.german, onEnter = { entered = true })
            }
        }
    }
}

/*
 * A smoke test with no assertions: it passes whenever the activity launches under Robolectric and
 * its semantics tree can be printed.
 */
package app.lanberex

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start of the native UI: opens LanberexActivity and prints what its first screen shows. */
@RunWith(RobolectricTestRunner::class)
class NativeStart {
    /**
     * The rule launches the activity before the test body runs.
     */
    @get:Rule val rule = createAndroidComposeRule<LanberexActivity>()

    @Test
    fun start() = println(rule.onRoot().printToString())
}

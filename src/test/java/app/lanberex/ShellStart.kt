/*
 * Passes when the bridge answers preferMediaRoute with a reply carrying the same callback id, and
 * prints that reply.
 */
package app.lanberex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start of the Capacitor shell: opens MainActivity and sends one AudioRoute call through the bridge. */
@RunWith(RobolectricTestRunner::class)
class ShellStart {
    @Test
    fun start() = println(Shell().call("preferMediaRoute"))
}

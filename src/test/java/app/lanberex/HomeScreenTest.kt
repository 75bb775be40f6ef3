/*
 * Compose UI tests of the home feed, built on NativeTest's start, register and tap helpers. They
 * check the Discover order by screen position, likes, comments, profiles, and the share panel's
 * copy and WhatsApp paths.
 */
package app.lanberex

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeScreenTest : NativeTest() {
    /**
     * This is the top edge of the first node carrying that text, used to compare the vertical
     * order of cards.
     */
    private fun top(name: String) = rule.onAllNodesWithText(name)[0].getUnclippedBoundsInRoot().top

    @Test
    fun discoverListsPublicMomentsExpiringFirstWithLikesCommentsAndProfiles() {
        start()
        register()
        // A smaller top means higher on screen, so these checks pin the order Jonas, then Leyla,
        // then Emre.
        assertTrue(top("Jonas Berger") < top("Leyla Kaya"))
        assertTrue(top("Leyla Kaya") < top("Emre Demir"))
        lacks("Last Light Over the Ring")
        tapIcon("Gefällt mir")
        // Liking makes a count of 3 appear, and unliking removes it again.
        rule.onNodeWithText("3").assertExists()
        tapIcon("Gefällt mir")
        rule.onNodeWithText("3").assertDoesNotExist()
        tapIcon("Kommentare")
        type("Kommentieren...", "Genau mein Morgen")
        tapIcon("Senden")
        shows("Genau mein Morgen")
        // A whitespace-only comment must add nothing, so Ada's name stays on screen exactly once.
        type("Kommentieren...", "   ")
        tapIcon("Senden")
        rule.onAllNodesWithText("Ada Lovelace").assertCountEquals(1)
        tapIcon("Schließen")
        tap("Jonas Berger")
        shows("@jonas")
    }

    @Test
    fun shareCopiesTheTextAndWithoutWhatsAppOpensTheChooser() {
        start()
        register()
        tapIcon("Teilen")
        tap("Kopieren")
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.startsWith("Jonas Berger · glücklich\nHeat On The Glass · Kite Season\n\n„Nur der Drop.“\n"))
        assertTrue(clip, clip.contains("\nhttps://share.example/moment/?id=m-5\n"))
        // Unresolvable intents now make startActivity fail. Registering a chooser activity gives
        // the WhatsApp button's fallback something to resolve to.
        shadowOf(rule.activity.application).checkActivities(true)
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(rule.activity.packageManager).run {
            addActivityIfNotPresent(chooser)
            addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        tap("WhatsApp")
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        @Suppress("DEPRECATION")
        assertEquals(clip, started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}

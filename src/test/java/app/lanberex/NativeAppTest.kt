/*
 * End-to-end Compose tests of the German UI, run through NativeTest's helpers. They walk from the
 * landing screen and intro through registration, login and logout, then cover the map, recording
 * and composing, profiles, messaging and system back.
 */
package app.lanberex

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Test
import androidx.test.core.app.ActivityScenario

class NativeAppTest : NativeTest() {
    @Test
    fun landingLeadsToTheIntroPagerAndItsLastPageToRegister() {
        start()
        shows("01")
        // Three Weiter taps reach the last intro page, which has no Weiter button.
        repeat(3) { tap("Weiter") }
        shows("24 Stunden.")
        lacks("Weiter")
        tap("Konto erstellen")
        shows("Registrieren")
    }

    @Test
    fun registerShowsOneMessageAtATimeAndTheSessionIsRestored() {
        start()
        // An empty name together with a short password must report only the name error first.
        register(name = "", password = "kurz")
        shows("Bitte einen Namen eingeben.")
        lacks("Passwort mindestens 8 Zeichen.")
        type("Anzeigename", "Ada Lovelace")
        tap("Registrieren")
        shows("Passwort mindestens 8 Zeichen.")
        lacks("Bitte einen Namen eingeben.")
        back()
        // The username leyla is taken, so registration is refused.
        register(username = "leyla")
        shows("Dieser Benutzername ist schon vergeben.")
        back()
        register()
        shows("Entdecken")
        // After relaunching the activity, start() must land on the signed-in app, which shows that
        // the session was restored.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(LanberexActivity::class.java)
        rule.onAllNodes(isRoot()).assertCountEquals(1)
        start()
        tap("Profil")
        shows("@ada")
    }

    @Test
    fun logOutReturnsToTheIntroAndLogInChecksThePassword() {
        start()
        register()
        tap("Profil")
        tap("Abmelden")
        tap("Ich habe schon ein Konto")
        type("E-Mail", "ada@example.org")
        type("Passwort", "falsch123")
        // Index 1 is used because the text matches more than one node, presumably a heading and
        // the button.
        tap("Anmelden", 1)
        shows("E-Mail oder Passwort stimmt nicht.")
        rule.onNodeWithText("Passwort").performTextReplacement("geheim123")
        tap("Anmelden", 1)
        shows("Entdecken")
    }

    @Test
    fun mapSongChipsFilterTheDotsAndATappedDotShowsItsMoment() {
        start()
        register()
        tap("Karte")
        // Map dots are clickable nodes with neither text nor content description. There are 5 in
        // all, and 2 remain after picking a song chip.
        val dots = rule.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription))
        dots.assertCountEquals(5)
        tap("Güneş Yolu")
        dots.assertCountEquals(2)
        dots[1].performClick()
        shows("Emre Demir")
        shows("Güneş Yolu · nostalgisch")
        shows("FeelTwins in 20 Minuten: 1")
    }

    @Test
    fun recordPicksATrackAndATakeEndsItselfAtThirtySecondsInTheComposer() {
        start()
        register()
        tap("Record")
        tap("Karaoke")
        tap("Harbor Room")
        rule.onNodeWithText("Karaoke").assertIsSelected()
        tapIcon("Aufnahme starten")
        shows("00:00")
        // The test clock is advanced by hand. At 29 s the timer reads 00:29, and one more second
        // ends the take and opens the composer with still selected.
        rule.mainClock.advanceTimeBy(29_000)
        shows("00:29")
        rule.mainClock.advanceTimeBy(1_000)
        shows("Neuer Moment")
        rule.onNodeWithText("still").assertIsSelected()
    }

    @Test
    fun composedMomentIsPublishedAndHomeShowsItUnderFriends() {
        start()
        register()
        tap("Record")
        tap("Toz ve Tuz")
        tap("Weiter")
        tap("frei")
        type("Was dieser Moment ist", "Abendlicht")
        tap("Freunde")
        tap("Teilen")
        // After publishing for friends, home must open on the Freunde tab and show the new caption
        // under Ada's name.
        rule.onNodeWithText("Freunde").assertIsSelected()
        shows("Abendlicht")
        shows("Ada Lovelace")
    }

    @Test
    fun profileSwitchesLanguageAndAFollowRaisesMyFollowingCount() {
        start()
        register()
        tap("Jonas Berger")
        tap("Folgen")
        tap("Folge ich", 1)
        tap("Folgen")
        back()
        tap("Profil")
        // Following Jonas, unfollowing and following again leaves a following count of 1.
        rule.onNodeWithText("1").assertExists()
        tap("English")
        shows("Log out")
        shows("Following")
    }

    @Test
    fun aMessageFromAProfileShowsInTheChatAndInTheInbox() {
        start()
        register()
        tap("Jonas Berger")
        tap("Schreiben")
        type("Antworten oder Gefühl teilen...", "Hallo Jonas")
        tapIcon("Senden")
        shows("Hallo Jonas")
        back()
        tap("Nachrichten")
        type("Nachrichten durchsuchen...", "hallo")
        shows("Jonas Berger")
        // A query that matches neither the name nor the last message hides the row, and clearing
        // the query brings it back.
        rule.onNodeWithText("hallo").performTextReplacement("tschüss")
        lacks("Jonas Berger")
        rule.onNodeWithText("tschüss").performTextReplacement("")
        tap("Jonas Berger")
        type("Antworten oder Gefühl teilen...", "Noch da?")
        tapIcon("Senden")
        back()
        tap("Nachrichten")
        // A second message keeps a single conversation row with Jonas, now previewing the newest
        // text.
        rule.onAllNodesWithText("Jonas Berger").assertCountEquals(1)
        shows("Noch da?")
    }

    @Test
    fun systemBackClosesOverlaysAndTakesRegisterAndLoginBackToTheIntro() {
        start()
        tap("Ich habe schon ein Konto")
        // Back from login returns to the intro, and further backs close register, the profile
        // overlay and the composer.
        back()
        repeat(3) { tap("Weiter") }
        tap("Konto erstellen")
        back()
        register()
        tap("Jonas Berger")
        back()
        lacks("@jonas")
        tap("Record")
        tap("Harbor Room")
        tap("Weiter")
        back()
        lacks("Neuer Moment")
        shows("Aufnahme starten")
    }
}

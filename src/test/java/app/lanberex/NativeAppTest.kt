package app.lanberex

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import androidx.test.core.app.ActivityScenario
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class NativeAppTest : NativeTest() {
    @Test
    fun landingLeadsToTheIntroPagerAndItsLastPageToRegister() {
        start()
        shows("01")
        repeat(3) { tap("Weiter") }
        shows("24 Stunden.")
        lacks("Weiter")
        tap("Konto erstellen")
        shows("Registrieren")
    }

    @Test
    fun registerShowsOneMessageAtATimeAndTheSessionIsRestored() {
        start()
        register(name = "", password = "kurz")
        shows("Bitte einen Namen eingeben.")
        lacks("Passwort mindestens 8 Zeichen.")
        type("Anzeigename", "Ada Lovelace")
        tap("Registrieren")
        shows("Passwort mindestens 8 Zeichen.")
        lacks("Bitte einen Namen eingeben.")
        pressBack()
        register(username = "leyla")
        shows("Dieser Benutzername ist schon vergeben.")
        pressBack()
        register()
        shows("Entdecken")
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
        tap("Anmelden", 1)
        shows("E-Mail oder Passwort stimmt nicht.")
        rule.onNodeWithText("Passwort").performTextReplacement("geheim123")
        tap("Anmelden", 1)
        shows("Entdecken")
    }
}

/*
 * Base class for the native UI tests, whose subclasses drive the screens through these helpers.
 * The helpers find Compose nodes by visible text or content description and act on the first match
 * or the match at an index. The two rules run in order, so each test starts from a cleared
 * view-model factory and a freshly launched activity.
 */
package app.lanberex

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts LanberexActivity and drives it as its user does (in German, the app's first language). */
@RunWith(RobolectricTestRunner::class)
abstract class NativeTest {
    /**
     * The view-model factory keeps the first Application it is given in a static, and Robolectric makes a
     * new one for every test: without this, a test's view model would read an earlier test's accounts.
     */
    @get:Rule(order = 0) val freshViewModelFactory = object : ExternalResource() {
        // getDeclaredField throws NoSuchFieldException when no field of that name exists, which
        // would fail every test in setup.
        override fun before() = AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
            isAccessible = true
            set(null, null)
        }
    }

    /**
     * Order 1 runs after the factory is cleared, so the activity's view model is built for this
     * test's Application.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<LanberexActivity>()

    fun start() = tap("Loslegen")

    /**
     * Several nodes may share a label; index picks one, and an index past the last match throws.
     */
    fun tap(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performClick()

    fun tapIcon(description: String) = rule.onAllNodesWithContentDescription(description)[0].performClick()

    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    /** System back, once the screen has settled. */
    fun back() {
        rule.waitForIdle()
        pressBack()
    }

    /**
     * Passes when any node's text contains [text].
     */
    fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).onFirst().assertExists()

    fun lacks(text: String) = rule.onNodeWithText(text, substring = true).assertDoesNotExist()

    /** From the intro: fills in Register and submits; the age box is ticked when [ageOk]. */
    fun register(
        name: String = "Ada Lovelace", username: String = "ada", email: String = "ada@example.org",
        password: String = "geheim123", ageOk: Boolean = true,
    ) {
        tap("Ich habe schon ein Konto")
        tap("Neu hier? Konto erstellen")
        // An empty name leaves the field blank, so the name check can be reached.
        if (name.isNotEmpty()) type("Anzeigename", name)
        type("Benutzername", username)
        type("E-Mail", email)
        type("Passwort (min. 8 Zeichen)", password)
        type("Passwort wiederholen", password)
        // Expects the age box to be the only toggleable node on the form; a second one would make
        // onNode throw.
        if (ageOk) rule.onNode(isToggleable()).performClick()
        tap("Registrieren")
    }
}

/*
 * Unit tests that call LanberexViewModel and SessionStore directly, without the UI, against the
 * moments and users the view model starts with. JUnit builds a new instance per test, so each test
 * gets its own view model. The helpers return the view model's error or the new moment id: null
 * means success for register and failure for publish.
 */
package app.lanberex

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.lanberex.auth.Account
import app.lanberex.auth.SessionStore
import app.lanberex.data.AppTab
import app.lanberex.data.FeedTab
import app.lanberex.data.FeelingId
import app.lanberex.data.RecognizeSource
import app.lanberex.data.RecordMode
import app.lanberex.data.Visibility
import app.lanberex.data.suggestFeelings
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the native UI's jobs, through the view model as the screens call it. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val vm = LanberexViewModel(app)

    private fun register(username: String = "ada", email: String = "ada@example.org", password: String = "geheim123",
                         confirm: String = password, name: String = "Ada", ageOk: Boolean = true): String? {
        vm.register(name, username, email, password, confirm, ageOk)
        return vm.authError
    }

    private fun publish(trackId: String, visibility: Visibility = Visibility.Public, consent: Boolean = true): String? {
        vm.pickTrack(trackId, RecognizeSource.Shazam)
        vm.patchDraft(visibility = visibility, feelTwinConsent = consent, caption = "  Abend  ")
        return vm.publish()
    }

    @Test
    fun registerChecksOneRuleAtATimeAndRefusesTakenNames() {
        // Both the name and the empty password are invalid, yet only the name message comes back:
        // checks run in the order these lines list and stop at the first failure.
        assertEquals("Bitte einen Namen eingeben.", register(name = " A ", password = ""))
        assertEquals("Benutzername mindestens 3 Zeichen.", register(username = "ad"))
        assertEquals("Nur Buchstaben, Zahlen und _.", register(username = "ada-lee"))
        assertEquals("Bitte eine gültige E-Mail.", register(email = "ada@example"))
        assertEquals("Passwort mindestens 8 Zeichen.", register(password = "kurz"))
        assertEquals("Passwörter stimmen nicht überein.", register(confirm = "geheim124"))
        assertEquals("Bitte bestätige, dass du mindestens 16 bist.", register(ageOk = false))
        // The username is refused as taken before anyone has registered here, so the view model's
        // seeded users count.
        assertEquals("Dieser Benutzername ist schon vergeben.", register(username = "Leyla"))
        // Null means success and signs the user in, hence the logout before the next attempts.
        assertNull(register())
        vm.logout()
        // The email matches the registered one apart from case and is still refused.
        assertEquals("Diese E-Mail ist schon vergeben.", register(username = "ada2", email = "ADA@example.org"))
        assertEquals("Dieser Benutzername ist schon vergeben.", register(email = "ada2@example.org"))
        // A wrong password gives one combined message that does not say which field is wrong.
        vm.login("ada@example.org", "geheim124")
        assertEquals("E-Mail oder Passwort stimmt nicht.", vm.authError)
    }

    @Test
    fun feedsFollowVisibilityAndFollowingAndPutExpiringMomentsFirst() {
        register()
        // m-5 and m-1 lead as the expiring moments; m-3 is missing here but shows under Friends
        // once its author is followed.
        assertEquals(listOf("m-5", "m-1", "m-2", "m-4", "m-6"), vm.feedFor(FeedTab.Discover).map { it.id })
        assertEquals(emptyList<String>(), vm.feedFor(FeedTab.Friends).map { it.id })
        vm.toggleFollow("u-nora")
        assertEquals(listOf("m-3", "m-6"), vm.feedFor(FeedTab.Friends).map { it.id })
        val mine = publish("t-yol", Visibility.Friends)
        // The user's own Friends-only moment heads the Friends feed and also appears in Discover
        // after the two expiring moments, but not in Nearby.
        assertEquals(listOf(mine, "m-3", "m-6"), vm.feedFor(FeedTab.Friends).map { it.id })
        assertEquals(listOf("m-5", "m-1", mine, "m-2", "m-4", "m-6"), vm.feedFor(FeedTab.Discover).map { it.id })
        assertEquals(listOf("m-5", "m-1", "m-2", "m-4", "m-6"), vm.feedFor(FeedTab.Nearby).map { it.id })
    }

    @Test
    fun feelTwinsShareTheTrackWithinTwentyMinutesAndBothConsent() {
        register()
        val byId = { id: String -> vm.moments.first { it.id == id } }
        // m-1 and m-2 start as twins; m-3 has none.
        assertEquals(listOf("m-2"), vm.twinsFor(byId("m-1")).map { it.id })
        assertEquals(emptyList<String>(), vm.twinsFor(byId("m-3")).map { it.id })
        // With consent refused, the new moment on the same track is neither added to m-1's twins
        // nor given any of its own.
        val shy = publish("t-gunes", consent = false)
        assertEquals(listOf("m-2"), vm.twinsFor(byId("m-1")).map { it.id })
        assertEquals(emptyList<String>(), vm.twinsFor(byId(shy!!)).map { it.id })
        val twin = publish("t-gunes")!!
        // A consenting moment on that track twins with both, and m-1 now lists the new moment
        // before m-2.
        assertEquals(listOf("m-1", "m-2"), vm.twinsFor(byId(twin)).map { it.id })
        assertEquals(listOf(twin, "m-2"), vm.twinsFor(byId("m-1")).map { it.id })
        assertEquals(emptyList<String>(), vm.twinsFor(byId(publish("t-harbor")!!)).map { it.id })
    }

    @Test
    fun publishNeedsATrackAndASignedInUserAndShowsTheMomentUnderFriends() {
        vm.pickTrack("t-heat", RecognizeSource.Shazam)
        // With no user signed in, publish returns null despite the picked track.
        assertNull(vm.publish())
        register()
        vm.startRecord(RecordMode.Karaoke)
        // After register and startRecord, the track picked while signed out does not carry over,
        // so publish again returns null.
        assertNull(vm.publish())
        val id = publish("t-heat", Visibility.Contacts)
        val moment = vm.moments.first()
        assertEquals(id, moment.id)
        // The caption is stored trimmed, and a feeling is set although the draft was never given
        // one.
        assertEquals("Abend", moment.caption)
        assertEquals(FeelingId.Excited, moment.feelingId)
        // Publishing clears the draft's track and moves to the Home tab on the Friends feed.
        assertEquals(AppTab.Home, vm.tab)
        assertEquals(FeedTab.Friends, vm.feedTab)
        assertNull(vm.draft.trackId)
    }

    @Test
    fun logOutDropsFollowsMessagesAndMoments() {
        register()
        vm.toggleFollow("u-jonas")
        assertEquals(1, vm.me!!.followingCount)
        vm.sendMessage("u-jonas", "Hallo")
        // A blank message is dropped rather than sent.
        vm.sendMessage("u-jonas", "  ")
        vm.sendMessage("u-jonas", "Noch da?")
        assertEquals(listOf("Hallo", "Noch da?"), vm.conversations.single().messages.map { it.text })
        publish("t-dust")
        vm.logout()
        vm.login("ada@example.org", "geheim123")
        assertEquals(0, vm.me!!.followingCount)
        assertEquals(emptyList<String>(), vm.following)
        assertEquals(emptyList<String>(), vm.conversations.map { it.id })
        // Logging back in leaves only the starting moments: the published one is gone, like the
        // follow and the conversation.
        assertEquals(listOf("m-1", "m-2", "m-3", "m-4", "m-5", "m-6"), vm.moments.map { it.id })
    }

    @Test
    fun suggestedFeelingsFollowGenreAndTitleInBranchOrder() {
        // Each call checks only the first suggestion, which genre and title decide.
        assertEquals(FeelingId.Nostalgic, suggestFeelings("Anatolian pop", "Toz ve Tuz").first())
        assertEquals(FeelingId.Wistful, suggestFeelings("Soul ballad", "Last Light").first())
        assertEquals(FeelingId.Excited, suggestFeelings("Dance pop", "Heat").first())
        assertEquals(FeelingId.Calm, suggestFeelings("Jazz", "Harbor Room").first())
        // With nothing matched, the full default list comes back in this order.
        assertEquals(listOf(FeelingId.Happy, FeelingId.Calm, FeelingId.Excited), suggestFeelings("Polka", "Tuba"))
    }

    @Test
    fun sessionStoreReplacesAccountsByIdEmailOrUsernameAndRestoresTheSession() {
        val store = SessionStore(app)
        val ada = Account("u-1", "Ada", "ada", "ada@example.org", SessionStore.hashPassword("geheim123"), 40f, "Bio")
        store.upsert(ada)
        // The same email in capitals replaces u-1, then the username in capitals replaces u-2, so
        // both keys match case-insensitively and only u-3 and u-4 remain.
        store.upsert(ada.copy(id = "u-2", email = "ADA@example.org"))
        store.upsert(ada.copy(id = "u-3", username = "ADA", email = "x@example.org"))
        store.upsert(Account("u-4", "Bo", "bo", "bo@example.org", "h", 80f, "Bio"))
        assertEquals(listOf("u-3", "u-4"), store.accounts().map { it.id })
        assertNull(store.current())
        store.setSession("u-4")
        // A new SessionStore reads the session back, so it outlives the instance that set it.
        assertEquals("bo", SessionStore(app).current()!!.username)
        // An id with no account gives no current user.
        store.setSession("u-9")
        assertNull(store.current())
        // Two hashes of one password differ.
        assertNotEquals(SessionStore.hashPassword("geheim123"), ada.passwordHash)
        // A bare unsalted SHA-256 digest in Base64 is also accepted when checking a password.
        val unsalted = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("geheim123".toByteArray()), Base64.NO_WRAP)
        for (stored in listOf(ada.passwordHash, unsalted)) {
            assertTrue(SessionStore.passwordMatches("geheim123", stored))
            assertFalse(SessionStore.passwordMatches("geheim124", stored))
        }
    }
}

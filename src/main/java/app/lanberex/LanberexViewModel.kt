/*
 * Holds all UI state for the app as Compose snapshot state, so each assignment triggers
 * recomposition. Lists such as moments and conversations are never mutated in place; each change
 * builds a new list and reassigns it. Accounts live in SessionStore: init, register and login all
 * go through enterSession, which rebuilds me and resets feeds. logout undoes all of it. Feedback,
 * chat and publishing require a signed-in user, checked through an empty meId. Feeds are derived
 * on demand from moments, following and the clock rather than stored.
 */
package app.lanberex

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import app.lanberex.auth.Account
import app.lanberex.auth.SessionStore
import app.lanberex.data.AppTab
import app.lanberex.data.AuthPhase
import app.lanberex.data.ChatMessage
import app.lanberex.data.Comment
import app.lanberex.data.Conversation
import app.lanberex.data.Draft
import app.lanberex.data.FeedTab
import app.lanberex.data.FeelingId
import app.lanberex.data.Moment
import app.lanberex.data.Person
import app.lanberex.data.RecognizeSource
import app.lanberex.data.RecordMode
import app.lanberex.data.Visibility
import app.lanberex.data.canvases
import app.lanberex.data.people
import app.lanberex.data.personById
import app.lanberex.data.seedMoments
import app.lanberex.data.suggestFeelings
import app.lanberex.data.trackById
import kotlin.math.abs
import kotlin.random.Random

/** Twenty minutes in milliseconds. */
private const val TWIN_WINDOW = 20 * 60 * 1000L

/**
 * App state for the MVP: demo auth (local accounts), moments, feedback (likes / saves / comments), follow
 * graph, chat, and feed filters.
 */
@Suppress("MemberVisibilityCanBePrivate")
class LanberexViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Persists local accounts and the current session id; it is read in init, register and login.
     */
    private val store = SessionStore(application)
    /**
     * Seeded list kept as the reset point; enterSession and logout put it back, discarding likes,
     * comments and published moments.
     */
    private val communityMoments = seedMoments()

    /**
     * Selects German or English for every error message and the default bio.
     */
    var german by mutableStateOf(true)
        private set

    /**
     * Null when signed out, which makes meId empty and turns likes, saves, comments, messages and
     * publish into no-ops.
     */
    var me by mutableStateOf<Person?>(null)
        private set
    var authPhase by mutableStateOf(AuthPhase.Intro)
        private set
    var authError by mutableStateOf<String?>(null)
        private set

    /** IDs of people I follow; [Person.followingCount] of my own profile counts them. */
    var following by mutableStateOf<List<String>>(emptyList())
        private set

    /**
     * Every moment, including expired ones; feeds and twins filter by expiry at read time.
     */
    var moments by mutableStateOf(communityMoments)
        private set
    var conversations by mutableStateOf<List<Conversation>>(emptyList())
        private set

    /**
     * Composer state, replaced whole by startRecord and publish and patched field by field
     * otherwise.
     */
    var draft by mutableStateOf(Draft())
        private set

    var tab by mutableStateOf(AppTab.Home)
        private set
    /**
     * Publicly settable, unlike tab; publish switches it to Friends.
     */
    var feedTab by mutableStateOf(FeedTab.Discover)

    /** Overlays stacked on top of the tab bar. */
    var chatUserId by mutableStateOf<String?>(null)
        private set
    /**
     * Username of an opened profile overlay; openChat clears it so the chat is shown instead.
     */
    var profileUsername by mutableStateOf<String?>(null)
        private set
    /**
     * Settable from the UI; markRecorded opens the composer and publish or closeOverlay close it.
     */
    var composing by mutableStateOf(false)
    var shareMomentId by mutableStateOf<String?>(null)
    var commentsMomentId by mutableStateOf<String?>(null)

    /**
     * A stored session skips the intro and login screens.
     */
    init {
        // Restore the local demo session, if any.
        store.current()?.let { enterSession(it) }
    }

    // ─── Users ───

    val meId: String get() = me?.id.orEmpty()

    /** Own account for my id, otherwise a seeded person. */
    fun person(id: String): Person? = (me?.takeIf { it.id == id }) ?: personById(id)

    /**
     * The own account is checked before seeded people, and both comparisons ignore case.
     */
    fun personByUsername(username: String): Person? =
        (me?.takeIf { it.username.equals(username, ignoreCase = true) })
            ?: people.firstOrNull { it.username.equals(username, ignoreCase = true) }

    fun useGerman(value: Boolean) { german = value }

    // ─── Auth (demo: local accounts) ───

    fun goIntro() { authPhase = AuthPhase.Intro; authError = null }
    /**
     * Switching screens clears any error left from the previous one.
     */
    fun goRegister() { authPhase = AuthPhase.Register; authError = null }
    fun goLogin() { authPhase = AuthPhase.Login; authError = null }

    /**
     * Rules are checked in order and only the first failure is reported. A one-letter name with a
     * short password reports just the name. The username is trimmed and lowercased before its
     * checks, and it must be free among stored accounts and seeded people.
     */
    fun register(
        name: String,
        username: String,
        email: String,
        password: String,
        confirm: String,
        ageOk: Boolean,
    ) {
        val display = name.trim()
        val handle = username.trim().lowercase()
        val mail = email.trim()
        authError = when {
            display.length < 2 -> if (german) "Bitte einen Namen eingeben." else "Please enter a name."
            handle.length < 3 -> if (german) "Benutzername mindestens 3 Zeichen." else "Username needs at least 3 characters."
            !handle.all { it.isLetterOrDigit() || it == '_' } ->
                if (german) "Nur Buchstaben, Zahlen und _." else "Only letters, numbers and _."
            // Only requires an @ and a dot somewhere in the trimmed address.
            !(mail.contains("@") && mail.contains(".")) ->
                if (german) "Bitte eine gültige E-Mail." else "Please enter a valid email."
            password.length < 8 ->
                if (german) "Passwort mindestens 8 Zeichen." else "Password needs at least 8 characters."
            password != confirm ->
                if (german) "Passwörter stimmen nicht überein." else "Passwords do not match."
            !ageOk ->
                if (german) "Bitte bestätige, dass du mindestens 16 bist." else "Please confirm you are at least 16."
            store.accounts().any { it.email.equals(mail, ignoreCase = true) } ->
                if (german) "Diese E-Mail ist schon vergeben." else "This email is already in use."
            store.accounts().any { it.username.equals(handle, ignoreCase = true) }
                    || people.any { it.username.equals(handle, ignoreCase = true) } ->
                if (german) "Dieser Benutzername ist schon vergeben." else "This username is already taken."
            else -> null
        }
        if (authError != null) return

        // nextInt(8, 46) gives 8..45, so avatarHue is a multiple of 8 from 64 to 360.
        val account = Account(
            id = SessionStore.newId(),
            displayName = display,
            username = handle,
            email = mail,
            passwordHash = SessionStore.hashPassword(password),
            avatarHue = Random.nextInt(8, 46) * 8f,
            bio = if (german) "Momente, keine Videos." else "Moments, not videos.",
        )
        store.upsert(account)
        store.setSession(account.id)
        enterSession(account)
    }

    /**
     * An unknown email and a wrong password give the same message.
     */
    fun login(email: String, password: String) {
        val mail = email.trim()
        val account = store.accounts().firstOrNull { it.email.equals(mail, ignoreCase = true) }
        if (account == null || !SessionStore.passwordMatches(password, account.passwordHash)) {
            authError = if (german) "E-Mail oder Passwort stimmt nicht." else "Email or password is incorrect."
            return
        }
        store.setSession(account.id)
        enterSession(account)
    }

    /**
     * The session is cleared in the store first, then every state field returns to its default
     * value.
     */
    fun logout() {
        store.setSession(null)
        me = null
        following = emptyList()
        conversations = emptyList()
        moments = communityMoments
        draft = Draft()
        composing = false
        chatUserId = null
        profileUsername = null
        shareMomentId = null
        commentsMomentId = null
        tab = AppTab.Home
        feedTab = FeedTab.Discover
        authError = null
        authPhase = AuthPhase.Intro
    }

    // ─── Navigation ───

    fun setAppTab(value: AppTab) {
        // Closes chat, profile and composer, but share and comment overlays stay open.
        tab = value
        chatUserId = null
        profileUsername = null
        composing = false
    }

    fun openChat(userId: String) { profileUsername = null; chatUserId = userId }

    fun openProfile(username: String) { profileUsername = username }

    fun closeOverlay() {
        chatUserId = null
        profileUsername = null
        composing = false
        shareMomentId = null
        commentsMomentId = null
    }

    /**
     * Adds or removes the id and keeps the own followingCount in step with the list size.
     */
    fun toggleFollow(userId: String) {
        following = if (following.contains(userId)) following - userId else following + userId
        me = me?.copy(followingCount = following.size)
    }

    // ─── Feedback ───

    fun toggleLike(momentId: String) {
        // Adds the own id if missing, removes it if present; other moments are kept unchanged.
        val uid = meId.takeIf { it.isNotEmpty() } ?: return
        moments = moments.map { m ->
            if (m.id != momentId) m
            else m.copy(likes = if (m.likes.contains(uid)) m.likes - uid else m.likes + uid)
        }
    }

    fun toggleSave(momentId: String) {
        val uid = meId.takeIf { it.isNotEmpty() } ?: return
        moments = moments.map { m ->
            if (m.id != momentId) m
            else m.copy(saves = if (m.saves.contains(uid)) m.saves - uid else m.saves + uid)
        }
    }

    /**
     * Blank text is dropped; the comment id is random in 0..99999.
     */
    fun addComment(momentId: String, text: String) {
        val uid = meId.takeIf { it.isNotEmpty() } ?: return
        val body = text.trim()
        if (body.isEmpty()) return
        moments = moments.map { m ->
            if (m.id != momentId) m
            else m.copy(comments = m.comments + Comment(
                id = "c-${Random.nextInt(100000)}",
                userId = uid,
                text = body,
                createdAt = System.currentTimeMillis(),
            ))
        }
    }

    /** Appends to the existing 1:1 thread or starts a new one. */
    fun sendMessage(userId: String, text: String) {
        val uid = meId.takeIf { it.isNotEmpty() } ?: return
        val body = text.trim()
        if (body.isEmpty()) return
        val message = ChatMessage("msg-${Random.nextInt(100000)}", uid, body, System.currentTimeMillis())
        // Finds the first thread holding both ids; if none, a new two-person thread is put first
        // in the list.
        val existing = conversations.firstOrNull {
            it.participantIds.contains(uid) && it.participantIds.contains(userId)
        }
        conversations = if (existing != null) {
            conversations.map { c ->
                if (c.id == existing.id) c.copy(messages = c.messages + message) else c
            }
        } else {
            listOf(
                Conversation(
                    id = "cv-${Random.nextInt(100000)}",
                    participantIds = listOf(uid, userId),
                    messages = listOf(message),
                )
            ) + conversations
        }
    }

    // ─── Feeds ───

    fun stillVisible(m: Moment): Boolean = m.expiresAt?.let { it > System.currentTimeMillis() } ?: true

    /**
     * Only unexpired moments count; those with an expiry come first, then newest first. Friends
     * shows own and followed users at any visibility, Nearby only public, and Discover public plus
     * own.
     */
    fun feedFor(tab: FeedTab): List<Moment> {
        val live = moments.filter { stillVisible(it) }.sortedWith(
            compareByDescending<Moment> { it.expiresAt != null }.thenByDescending { it.createdAt }
        )
        return when (tab) {
            FeedTab.Friends -> live.filter { it.userId == meId || following.contains(it.userId) }
            FeedTab.Nearby -> live.filter { it.visibility == Visibility.Public }
            FeedTab.Discover -> live.filter { it.visibility == Visibility.Public || it.userId == meId }
        }
    }

    /**
     * Both moments need twin consent and the same track, and they must be created within 20
     * minutes in either direction. A gap of 15 minutes, 900000 ms, is at most 1200000 and counts.
     */
    fun twinsFor(m: Moment): List<Moment> {
        if (!m.feelTwinConsent) return emptyList()
        return moments.filter {
            it.id != m.id && it.trackId == m.trackId && it.feelTwinConsent
                && abs(it.createdAt - m.createdAt) <= TWIN_WINDOW
                && stillVisible(it)
        }.sortedByDescending { it.createdAt }
    }

    // ─── Recorder / composer ───

    fun startRecord(mode: RecordMode) { draft = Draft(mode = mode) }

    /**
     * Uses the first suggested feeling, or Happy when the track is unknown, and marks the draft as
     * recorded.
     */
    fun pickTrack(trackId: String, source: RecognizeSource) {
        val track = trackById(trackId)
        val suggestion = track?.let { suggestFeelings(it.genre, it.title) } ?: listOf(FeelingId.Happy)
        draft = draft.copy(trackId = trackId, source = source, feelingId = suggestion.first(), recorded = true)
    }

    /**
     * A null argument keeps the current value, so this method cannot set any field to null.
     */
    fun patchDraft(
        feelingId: FeelingId? = null,
        caption: String? = null,
        visibility: Visibility? = null,
        canvas: Long? = null,
        sectionStart: Int? = null,
        duration: Int? = null,
        expiresIn24h: Boolean? = null,
        feelTwinConsent: Boolean? = null,
        source: RecognizeSource? = null,
        mode: RecordMode? = null,
    ) {
        draft = draft.copy(
            feelingId = feelingId ?: draft.feelingId,
            caption = caption ?: draft.caption,
            visibility = visibility ?: draft.visibility,
            canvas = canvas ?: draft.canvas,
            sectionStart = sectionStart ?: draft.sectionStart,
            duration = duration ?: draft.duration,
            expiresIn24h = expiresIn24h ?: draft.expiresIn24h,
            feelTwinConsent = feelTwinConsent ?: draft.feelTwinConsent,
            source = source ?: draft.source,
            mode = mode ?: draft.mode,
        )
    }

    /**
     * Opens the composer as well as flagging the draft.
     */
    fun markRecorded() {
        draft = draft.copy(recorded = true)
        composing = true
    }

    /** Publish the current draft as a new moment. Returns the moment id (null if invalid). */
    fun publish(): String? {
        // Needs a track, a recorded draft and a signed-in user; otherwise nothing changes.
        val trackId = draft.trackId ?: return null
        if (!draft.recorded || meId.isEmpty()) return null
        val id = "m-${Random.nextInt(100000)}"
        val moment = Moment(
            id = id,
            userId = meId,
            trackId = trackId,
            feelingId = draft.feelingId,
            caption = draft.caption.trim(),
            mode = draft.mode,
            source = draft.source,
            visibility = draft.visibility,
            expiresAt = if (draft.expiresIn24h) System.currentTimeMillis() + 24 * 60 * MINUTE else null,
            feelTwinConsent = draft.feelTwinConsent,
            createdAt = System.currentTimeMillis(),
            likes = emptyList(),
            saves = emptyList(),
            comments = emptyList(),
            lat = 52.515 + Random.nextDouble() * 0.03,
            lng = 13.390 + Random.nextDouble() * 0.04,
            canvas = draft.canvas,
            sectionStart = draft.sectionStart,
            duration = draft.duration,
        )
        // The new moment goes first, and the view jumps to Home and Friends, which always includes
        // own moments.
        moments = listOf(moment) + moments
        // The next draft starts with a random canvas rather than the default one.
        draft = Draft(canvas = canvases.random())
        composing = false
        tab = AppTab.Home
        feedTab = FeedTab.Friends
        return id
    }

    // ─── Internals ───

    /** Enter the app with the community moments for this account. */
    private fun enterSession(account: Account) {
        // followingCount is computed from following as it stands before that list is reset below.
        me = Person(
            id = account.id,
            username = account.username,
            displayName = account.displayName,
            bio = account.bio,
            avatarHue = account.avatarHue,
            followers = 0,
            followingCount = following.size,
        )
        moments = communityMoments
        conversations = emptyList()
        following = emptyList()
        authError = null
        authPhase = AuthPhase.App
        tab = AppTab.Home
        feedTab = FeedTab.Discover
    }

    private companion object {
        const val MINUTE = 60_000L
    }
}

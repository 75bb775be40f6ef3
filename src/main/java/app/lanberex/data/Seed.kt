/*
 * Supplies in-memory sample data: fixed people, tracks and canvas colours, lookups by id, and
 * builders for sample moments and conversations. Moment timestamps are computed from the clock
 * when seedMoments is called, so each call yields fresh, relative times rather than fixed ones.
 * suggestFeelings turns a track's genre and title into three feeling suggestions by keyword match.
 */
package app.lanberex.data

/**
 * Milliseconds in one minute, so 20 * 60 * MIN is twenty hours.
 */
private const val MIN = 60_000L

val people: List<Person> = listOf(
    Person("u-leyla", "leyla", "Leyla Kaya", "Heimat im Ohr.", 12f, 412, 201),
    Person("u-emre", "emre", "Emre Demir", "Unterwegs, immer ein Track.", 200f, 268, 140),
    Person("u-nora", "nora", "Nora Weiss", "Abends leiser.", 160f, 890, 333),
    Person("u-deniz", "deniz", "Deniz Arslan", "Gleicher Song, gleiches Fenster.", 28f, 157, 119),
    Person("u-jonas", "jonas", "Jonas Berger", "Nur der Abschnitt, der trifft.", 220f, 74, 88),
)

val tracks: List<Track> = listOf(
    Track("t-gunes", "Güneş Yolu", "Anadolu Ensemble", "Traditional folk", 214),
    Track("t-yol", "Yol Türküleri", "Karadeniz Trio", "Traditional folk", 198),
    Track("t-night", "Last Light Over the Ring", "Mira Sol", "Soul ballad", 232),
    Track("t-heat", "Heat On The Glass", "Kite Season", "Dance pop", 176),
    Track("t-harbor", "Harbor Room", "Late Quartet", "Jazz", 301),
    Track("t-dust", "Toz ve Tuz", "Sena & Ali", "Anatolian pop", 205),
)

// Starts out following nobody.
val seedFollowing: List<String> = emptyList()

/**
 * Each of the six seed moments takes one of these values as its canvas, each value used once.
 */
val canvases: List<Long> = listOf(
    0xFF5A3010, 0xFF12352E, 0xFF4A1428, 0xFF142848, 0xFF4A1C0E, 0xFF143018,
)

/**
 * Linear search over the fixed lists; an unknown id gives null, so callers must handle a missing
 * person or track.
 */
fun personById(id: String): Person? = people.find { it.id == id }
fun trackById(id: String): Track? = tracks.find { it.id == id }

/**
 * Returned in list order, not sorted by createdAt: m-5, at three minutes old, is the newest yet
 * sits fifth.
 */
fun seedMoments(): List<Moment> {
    // Read once so every createdAt, expiresAt and comment time shares one base; m-1 is created 8
    // minutes ago, expires 20 hours ahead, and its comment at now - 6 * MIN falls after creation.
    val now = System.currentTimeMillis()
    return listOf(
        Moment("m-1", "u-leyla", "t-gunes", FeelingId.Excited,
            "Sonne auf der Scheibe. Genau dieser Teil.", RecordMode.Section, RecognizeSource.Shazam,
            Visibility.Public, now + 20 * 60 * MIN, true, now - 8 * MIN,
            listOf("u-emre", "u-deniz"), listOf("u-nora"),
            listOf(Comment("c-1", "u-emre", "Denselben Satz im Auto.", now - 6 * MIN)),
            52.5200, 13.4050, 0xFF5A3010, 42, 24),
        Moment("m-2", "u-emre", "t-gunes", FeelingId.Nostalgic, "Heimat, ohne Kamera.",
            RecordMode.Karaoke, RecognizeSource.Spotify, Visibility.Public, null, true,
            now - 14 * MIN, listOf("u-leyla"), emptyList(), emptyList(),
            52.5030, 13.4280, 0xFF4A1C0E, 40, 28),
        Moment("m-3", "u-nora", "t-night", FeelingId.Calm, "", RecordMode.Section,
            RecognizeSource.Google, Visibility.Friends, null, false, now - 40 * MIN,
            listOf("u-jonas"), listOf("u-jonas"), emptyList(),
            52.4900, 13.3880, 0xFF142848, 88, 30),
        Moment("m-4", "u-deniz", "t-dust", FeelingId.Free, "Fenster auf.", RecordMode.Section,
            RecognizeSource.Spotify, Visibility.Public, null, true, now - 25 * MIN,
            emptyList(), emptyList(), emptyList(),
            52.5310, 13.3840, 0xFF143018, 18, 22),
        Moment("m-5", "u-jonas", "t-heat", FeelingId.Happy, "Nur der Drop.", RecordMode.Section,
            RecognizeSource.Shazam, Visibility.Public, now + 10 * 60 * MIN, true,
            now - 3 * MIN, listOf("u-leyla", "u-nora"), emptyList(), emptyList(),
            52.5120, 13.3900, 0xFF4A1428, 61, 16),
        Moment("m-6", "u-nora", "t-harbor", FeelingId.Wistful, "Spät.", RecordMode.Section,
            RecognizeSource.Google, Visibility.Public, null, true, now - 70 * MIN,
            emptyList(), emptyList(), emptyList(),
            52.4750, 13.4400, 0xFF12352E, 120, 30),
    )
}

/**
 * No sample conversations are seeded.
 */
fun seedConversations(): List<Conversation> = emptyList()

/**
 * Matching is by substring on the joined, lowercased text, and the first matching branch wins, so
 * order matters: "Anatolian pop" hits "anatolia" before "pop" and yields Nostalgic, Excited, Free.
 */
fun suggestFeelings(genre: String, title: String): List<FeelingId> {
    // Title words count too, so a title containing "soul" or "pop" can steer the result even when
    // the genre says otherwise.
    val txt = "$genre $title".lowercase()
    return when {
        // "tradition" also matches "traditional", as in the folk tracks' genre.
        txt.contains("folk") || txt.contains("tradition") || txt.contains("anatolia") ->
            listOf(FeelingId.Nostalgic, FeelingId.Excited, FeelingId.Free)
        txt.contains("ballad") || txt.contains("soul") ->
            listOf(FeelingId.Wistful, FeelingId.InLove, FeelingId.Calm)
        // "pop" matches anywhere, e.g. inside longer words, so this branch catches more than the
        // dance genre.
        txt.contains("dance") || txt.contains("pop") || txt.contains("house") ->
            listOf(FeelingId.Excited, FeelingId.Happy, FeelingId.Free)
        txt.contains("jazz") || txt.contains("ambient") ->
            listOf(FeelingId.Calm, FeelingId.Wistful, FeelingId.Nostalgic)
        else -> listOf(FeelingId.Happy, FeelingId.Calm, FeelingId.Excited)
    }
}

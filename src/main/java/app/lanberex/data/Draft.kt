/*
 * Holds one recording draft as an immutable value, so any edit has to make a new copy of it.
 */
package app.lanberex.data

/**
 * The default canvas is a packed Long color, in the same form that FeelingId.color returns.
 */
data class Draft(
    val mode: RecordMode = RecordMode.Section,
    val source: RecognizeSource = RecognizeSource.Shazam,
    val trackId: String? = null,
    val sectionStart: Int = 20,
    val duration: Int = 24,
    val feelingId: FeelingId = FeelingId.Happy,
    val caption: String = "",
    val visibility: Visibility = Visibility.Public,
    val expiresIn24h: Boolean = false,
    val feelTwinConsent: Boolean = true,
    val canvas: Long = 0xFF5A3010,
    val recorded: Boolean = false,
)

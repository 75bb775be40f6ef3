/*
 * Holds one posted moment: who posted which track, the feeling and caption, likes, saves and
 * comments by user id, map coordinates, a canvas colour and the chosen track section.
 */
package app.lanberex.data

data class Moment(
    val id: String,
    val userId: String,
    val trackId: String,
    val feelingId: FeelingId,
    val caption: String,
    val mode: RecordMode,
    val source: RecognizeSource,
    val visibility: Visibility,
    val expiresAt: Long?,
    val feelTwinConsent: Boolean,
    val createdAt: Long,
    val likes: List<String>,
    val saves: List<String>,
    val comments: List<Comment>,
    val lat: Double,
    val lng: Double,
    val canvas: Long,
    val sectionStart: Int,
    val duration: Int,
)

/*
 * Track record: id, title, artist, genre and whole-second duration.
 */
package app.lanberex.data

data class Track(
  val id: String,
  val title: String,
  val artist: String,
  val genre: String,
  val durationSec: Int
)

/*
 * Enumerates the recognition services a moment records as its track source.
 */
package app.lanberex.data

enum class RecognizeSource { Audd, AcrCloud, Shazam, Spotify, Google }

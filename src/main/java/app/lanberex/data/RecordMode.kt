/*
 * Enumerates the two recording modes a moment can use, karaoke or section.
 */
package app.lanberex.data

enum class RecordMode { Karaoke, Section }

/*
 * Lists the eight feelings; the Models.kt extensions map each one to a label and a color.
 */
package app.lanberex.data

enum class FeelingId { Happy, Excited, Calm, Wistful, InLove, Free, Nostalgic, Angry }

/*
 * Lists the three feed tabs as a fixed, ordered set of constants.
 */
package app.lanberex.data

enum class FeedTab { Friends, Nearby, Discover }

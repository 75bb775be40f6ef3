/*
 * A user's text comment with its own id and creation timestamp.
 */
package app.lanberex.data

data class Comment(
    val id: String,
    val userId: String,
    val text: String,
    val createdAt: Long
)

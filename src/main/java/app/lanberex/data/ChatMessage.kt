/*
 * One chat message tied to a sender id; clip defaults to false.
 */
package app.lanberex.data

data class ChatMessage(
    val id: String,
    val fromId: String,
    val text: String,
    val createdAt: Long,
    val clip: Boolean = false
)

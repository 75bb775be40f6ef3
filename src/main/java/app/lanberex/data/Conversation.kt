/*
 * Chat thread holding participant ids and its messages as read-only lists.
 */
package app.lanberex.data

data class Conversation(
    val id: String,
    val participantIds: List<String>,
    val messages: List<ChatMessage>
)

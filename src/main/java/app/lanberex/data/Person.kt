/*
 * Public profile of a user, with follower counts and avatar hue.
 */
package app.lanberex.data

data class Person(
    val id: String,
    val username: String,
    val displayName: String,
    val bio: String,
    val avatarHue: Float,
    val followers: Int,
    val followingCount: Int,
)

/*
 * User profile record whose passwordHash holds the string produced by SessionStore's hashing.
 */
package app.lanberex.auth

data class Account(
    val id: String,
    val displayName: String,
    val username: String,
    val email: String,
    val passwordHash: String,
    val avatarHue: Float,
    val bio: String
)

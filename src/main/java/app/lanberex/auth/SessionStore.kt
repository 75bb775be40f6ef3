/*
 * Keeps local accounts and the signed-in account id in private shared preferences. All accounts
 * live in one JSON array string. accounts() parses it on every call. upsert() reads that list,
 * filters it, appends, and writes the whole array back through save(). current() looks up the
 * stored session id in that list. The companion creates ids and builds or checks the password
 * strings kept in passwordHash.
 */
package app.lanberex.auth

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import org.json.JSONArray
import org.json.JSONObject

class SessionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("lanberex_auth", Context.MODE_PRIVATE)

    fun accounts(): List<Account> {
        // A missing key yields an empty array, so a fresh install returns an empty list.
        val raw = prefs.getString("accounts", "[]") ?: "[]"
        val arr = JSONArray(raw)
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Missing avatarHue or bio fall back to defaults, but every other key must exist
                // or getString throws JSONException.
                add(
                    Account(
                        id = obj.getString("id"),
                        displayName = obj.getString("displayName"),
                        username = obj.getString("username"),
                        email = obj.getString("email"),
                        passwordHash = obj.getString("passwordHash"),
                        avatarHue = obj.optDouble("avatarHue", 38.0).toFloat(),
                        bio = obj.optString("bio", "Momente, keine Videos.")
                    )
                )
            }
        }
    }

    fun upsert(account: Account) {
        val list = accounts().filterNot {
            it.id == account.id || it.email.equals(account.email, ignoreCase = true) || it.username.equals(account.username, ignoreCase = true)
        } + account
        save(list)
    }

    fun sessionId(): String? = prefs.getString("session_id", null)

    fun setSession(id: String?) {
        // A null id clears the session, so current() then returns null.
        prefs.edit().putString("session_id", id).apply()
    }

    fun current(): Account? {
        val id = sessionId() ?: return null
        // Also null when the session id names an account no longer in the list.
        return accounts().firstOrNull { it.id == id }
    }

    private fun save(list: List<Account>) {
        val arr = JSONArray()
        list.forEach { account ->
            arr.put(
                JSONObject()
                    .put("id", account.id)
                    .put("displayName", account.displayName)
                    .put("username", account.username)
                    .put("email", account.email)
                    .put("passwordHash", account.passwordHash)
                    .put("avatarHue", account.avatarHue.toDouble())
                    .put("bio", account.bio)
            )
        }
        // apply() writes to disk asynchronously, while later reads through prefs already see the
        // new array.
        prefs.edit().putString("accounts", arr.toString()).apply()
    }

    companion object {
        /**
         * The prefix plus the first eight hex characters of a random UUID, e.g. u-1a2b3c4d.
         */
        fun newId(): String = "u-" + UUID.randomUUID().toString().take(8)

        /** PBKDF2 over a random salt, kept as "salt:hash"; the salt is given only to check a password. */
        fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
            val spec = PBEKeySpec(password.toCharArray(), salt, 120_000, 256)
            val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
            // The 16-byte salt and 32-byte key encode to 24 and 44 Base64 characters around the
            // colon.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
        }

        /** Accounts saved before salting hold a bare SHA-256 hash, which is still checked as such. */
        fun passwordMatches(password: String, stored: String): Boolean {
            // A value with no colon counts as legacy, so salt is empty and the SHA-256 branch
            // runs.
            val salt = stored.substringBefore(':', "")
            val hash = if (salt.isEmpty()) {
                Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            } else {
                // Rehashing with the stored salt rebuilds the full salt:hash string, so the whole
                // stored value is compared.
                hashPassword(password, Base64.decode(salt, Base64.NO_WRAP))
            }
            // isEqual takes time that does not depend on where the bytes first differ.
            return MessageDigest.isEqual(hash.toByteArray(), stored.toByteArray())
        }
    }
}

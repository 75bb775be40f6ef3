/*
 * Turns data into display text and colors: feeling labels in German or English, packed ARGB
 * colors, relative times and name initials. No function keeps any state.
 */
package app.lanberex.data

fun FeelingId.label(german: Boolean): String = when (this) {
    FeelingId.Happy -> if (german) "glücklich" else "happy"
    FeelingId.Excited -> if (german) "aufgeregt" else "excited"
    FeelingId.Calm -> if (german) "still" else "calm"
    FeelingId.Wistful -> if (german) "wehmütig" else "wistful"
    FeelingId.InLove -> if (german) "verliebt" else "in love"
    FeelingId.Free -> if (german) "frei" else "free"
    FeelingId.Nostalgic -> if (german) "nostalgisch" else "nostalgic"
    FeelingId.Angry -> if (german) "wütend" else "angry"
}

fun FeelingId.color(): Long = when (this) {
    FeelingId.Happy -> 0xFFF3B42A
    FeelingId.Excited -> 0xFFFF6A2C
    FeelingId.Calm -> 0xFF6FCFB4
    FeelingId.Wistful -> 0xFF8FB4E8
    FeelingId.InLove -> 0xFFF06B8C
    FeelingId.Free -> 0xFF4FD08A
    FeelingId.Nostalgic -> 0xFFE39A4A
    FeelingId.Angry -> 0xFFF04B3A
}

fun timeAgo(ts: Long, german: Boolean): String {
    // ts is in epoch milliseconds. A ts in the future gives a negative difference, which is
    // clamped to 0 and shows as Now. Example: 150 minutes ago becomes 2 h ago through integer
    // division.
    val mins = ((System.currentTimeMillis() - ts) / 60000).toInt().coerceAtLeast(0)
    return when {
        mins < 1 -> if (german) "Jetzt" else "Now"
        mins < 60 -> if (german) "vor $mins Min." else "$mins min ago"
        else -> {
            val h = mins / 60
            if (german) "vor $h Std." else "$h h ago"
        }
    }
}

/**
 * "blue sky day" gives "BS". A doubled space makes an empty word, which still counts toward the
 * two words but adds no letter.
 */
fun initials(name: String): String =
    name.split(" ").take(2).mapNotNull { it.firstOrNull()?.uppercase() }.joinToString("")

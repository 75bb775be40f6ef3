package app.lanberex

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import app.lanberex.data.Moment
import app.lanberex.data.label
import app.lanberex.data.personById
import app.lanberex.data.trackById

/**
 * Public origin for shared moment links.
 */
const val PUBLIC_ORIGIN = "https://share.example"

/**
 * The name comes from authorName first, then the person's displayName, then "Lanberex". A blank
 * artist is left out. The caption block appears only when the caption is non-blank, and German
 * uses „…“ quotes. Empty strings become blank lines in the joined text.
 */
fun buildShareText(moment: Moment, german: Boolean, authorName: String? = null): String {
    val person = personById(moment.userId)
    val track = trackById(moment.trackId)
    val name = authorName ?: person?.displayName ?: "Lanberex"
    val feeling = moment.feelingId.label(german)
    val songTitle = track?.title ?: "Lanberex"
    val artist = track?.artist ?: ""
    val momentUrl = "$PUBLIC_ORIGIN/moment/?id=${moment.id}"
    return buildList {
        add("$name · $feeling")
        add(if (artist.isBlank()) songTitle else "$songTitle · $artist")
        if (moment.caption.isNotBlank()) {
            add("")
            add(if (german) "„${moment.caption}“" else "\"${moment.caption}\"")
        }
        add("")
        add(if (german) "Moment hören:" else "Listen to the moment:")
        add(momentUrl)
        add("")
        add(if (german) "Noch keine Lanberex-App?" else "No Lanberex app yet?")
        add("Web: $PUBLIC_ORIGIN/")
        add(if (german) "Android laden: $PUBLIC_ORIGIN/lanberex.apk" else "Android download: $PUBLIC_ORIGIN/lanberex.apk")
    }.joinToString("\n")
}

/**
 * Sends the text straight to the installed WhatsApp package (`com.whatsapp`,
 * then `com.whatsapp.w4b`), falling back to the system chooser.
 */
fun shareToWhatsApp(context: Context, text: String) {
    val base = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    for (pkg in listOf("com.whatsapp", "com.whatsapp.w4b")) {
        try {
            // Each attempt copies base, so setPackage never sticks to the intent later given to
            // the chooser.
            context.startActivity(Intent(base).setPackage(pkg))
            return
        } catch (_: ActivityNotFoundException) {
            // not installed; try the next, then the chooser fallback below
        }
    }
    // Reached only when neither package can take the intent. The chooser gets the package-free
    // base.
    context.startActivity(Intent.createChooser(base, "WhatsApp"))
}

/**
 * Replaces the current primary clip with the text, labelled "Lanberex".
 */
fun copyShareText(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Lanberex", text))
}

/*
 * Draws the feed for the view model's selected tab and can lay a bottom panel over it for one
 * moment. HomeScreen reads the tab, the feed and the two open-panel ids from the view model on
 * every recomposition. The chips, card actions and close buttons only write those fields or call
 * view model methods, and the recomposition that follows redraws the screen. Each MomentCard looks
 * up its author, track and feeling before drawing. CommentsPanel and SharePanel are drawn inside
 * the shared Panel frame, which is aligned to the bottom of the screen's Box.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.lanberex.LanberexViewModel
import app.lanberex.buildShareText
import app.lanberex.copyShareText
import app.lanberex.data.FeedTab
import app.lanberex.data.Moment
import app.lanberex.data.RecordMode
import app.lanberex.data.color
import app.lanberex.data.label
import app.lanberex.data.timeAgo
import app.lanberex.data.trackById
import app.lanberex.shareToWhatsApp
import app.lanberex.ui.components.FwAvatar
import app.lanberex.ui.components.WaveBars
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwMuted

/**
 * The feed: Friends / Nearby / Discover, one card per moment, and the comments or share panel of
 * the moment that vm.commentsMomentId or vm.shareMomentId names.
 */
@Composable
fun HomeScreen(vm: LanberexViewModel) {
    // This is recomputed from vm.feedTab on each recomposition, so tapping a chip below swaps the
    // list without any local state.
    val feed = vm.feedFor(vm.feedTab)
    Box(Modifier.fillMaxSize().background(FwBg).windowInsetsPadding(WindowInsets.statusBars)) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FeedTab.entries.forEach { t ->
                    val label = when (t) {
                        FeedTab.Friends -> if (vm.german) "Freunde" else "Friends"
                        FeedTab.Nearby -> if (vm.german) "In der Nähe" else "Nearby"
                        FeedTab.Discover -> if (vm.german) "Entdecken" else "Discover"
                    }
                    // The chip writes straight into the view model. The selected look follows from
                    // the comparison, so only one chip is ever selected.
                    FilterChip(selected = vm.feedTab == t, onClick = { vm.feedTab = t }, label = { Text(label) })
                }
            }
            // The hint is added above the list rather than replacing it. The LazyColumn is still
            // composed, with no items.
            if (feed.isEmpty()) {
                Text(
                    if (vm.german) "Hier gibt es noch keine Momente." else "No moments here yet.",
                    color = FwMuted, modifier = Modifier.padding(20.dp),
                )
            }
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Moment ids serve as list keys, so a feed holding the same id twice would make
                // LazyColumn throw on the duplicate key.
                items(feed, key = { it.id }) { m -> MomentCard(vm, m) }
            }
        }
        // Both lookups search all of vm.moments, not just the current feed, so a panel stays open
        // after a tab switch hides its moment. An id that matches no moment, including null, shows
        // no panel.
        val open = vm.moments.find { it.id == vm.commentsMomentId }
        val sharing = vm.moments.find { it.id == vm.shareMomentId }
        // When both ids are set, the comments panel wins and the share panel stays hidden until
        // commentsMomentId is cleared.
        if (open != null) Panel(Modifier.align(Alignment.BottomCenter)) { CommentsPanel(vm, open) }
        else if (sharing != null) Panel(Modifier.align(Alignment.BottomCenter)) { SharePanel(vm, sharing) }
    }
}

@Composable
private fun MomentCard(vm: LanberexViewModel, m: Moment) {
    // If the author cannot be resolved, the card returns before drawing anything, so the item is
    // present in the list but empty.
    val author = vm.person(m.userId) ?: return
    // The track lookup may give null. The title and artist then render as empty text through
    // orEmpty rather than failing.
    val track = trackById(m.trackId)
    // The same feeling colour tints the feeling label and the wave bars below.
    val feeling = Color(m.feelingId.color())
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color(m.canvas)).padding(16.dp)) {
        Row(Modifier.clickable { vm.openProfile(author.username) }, verticalAlignment = Alignment.CenterVertically) {
            FwAvatar(author.displayName, author.avatarHue, 36.dp)
            Column(Modifier.padding(start = 10.dp)) {
                Text(author.displayName, color = FwFg, fontWeight = FontWeight.SemiBold)
                Text(timeAgo(m.createdAt, vm.german), color = FwMuted, fontSize = 12.sp)
            }
        }
        Text(track?.title.orEmpty(), color = FwFg, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
        Text(track?.artist.orEmpty(), color = FwMuted)
        Text(m.feelingId.label(vm.german), color = feeling, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
        if (m.caption.isNotBlank()) Text(m.caption, color = FwFg, modifier = Modifier.padding(top = 6.dp))
        // For a Section take starting at 30 with duration 15, the English line reads "Section from
        // 30 s · 15 s". Karaoke is never translated.
        val mode = when (m.mode) {
            RecordMode.Karaoke -> "Karaoke"
            RecordMode.Section -> if (vm.german) "Abschnitt ab ${m.sectionStart} s · ${m.duration} s" else "Section from ${m.sectionStart} s · ${m.duration} s"
        }
        // listOfNotNull drops the "24h" marker when expiresAt is null. An expiring karaoke take
        // reads "24h · Karaoke", a permanent one just "Karaoke".
        Text(listOfNotNull("24h".takeIf { m.expiresAt != null }, mode).joinToString(" · "), color = FwMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
        WaveBars(live = false, color = feeling, modifier = Modifier.padding(top = 10.dp))
        val twins = vm.twinsFor(m)
        if (twins.isNotEmpty()) {
            // mapNotNull skips twins whose person cannot be resolved, so the list can be shorter
            // than twins.
            Text(
                "FeelTwins: " + twins.mapNotNull { vm.person(it.userId)?.displayName }.joinToString(", "),
                color = FwAmber, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp),
            )
        }
        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Liked and saved depend only on whether meId is in the moment's sets. That state
            // picks the filled icon and the amber tint.
            val liked = m.likes.contains(vm.meId)
            val saved = m.saves.contains(vm.meId)
            Action(if (liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, if (vm.german) "Gefällt mir" else "Like", m.likes.size, liked) { vm.toggleLike(m.id) }
            Action(if (saved) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder, if (vm.german) "Speichern" else "Save", m.saves.size, saved) { vm.toggleSave(m.id) }
            // Opening comments or sharing only stores the moment id. HomeScreen then finds the
            // moment and shows the matching panel.
            Action(Icons.Outlined.ChatBubbleOutline, if (vm.german) "Kommentare" else "Comments", m.comments.size, false) { vm.commentsMomentId = m.id }
            // Passing null as the count hides the number, because sharing has no tally.
            Action(Icons.Rounded.Share, if (vm.german) "Teilen" else "Share", null, false) { vm.shareMomentId = m.id }
        }
    }
}

/** An icon button with its count beside it; amber while on. */
@Composable
private fun Action(icon: ImageVector, label: String, count: Int?, on: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription = label, tint = if (on) FwAmber else FwFg) }
    // The count is a sibling of the button rather than part of it, so it sits to the right in
    // whatever Row the caller provides.
    if (count != null) Text(count.toString(), color = FwMuted, fontSize = 13.sp, modifier = Modifier.padding(end = 8.dp))
}

@Composable
private fun Panel(modifier: Modifier, content: @Composable () -> Unit) {
    // Only the top corners are rounded. The caller decides placement through modifier, and
    // HomeScreen aligns the panel to the bottom.
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)).background(FwCard).padding(16.dp)) { content() }
}

@Composable
private fun PanelHeader(title: String, german: Boolean, onClose: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = FwFg, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        IconButton(onClick = onClose) { Icon(Icons.Rounded.Close, if (german) "Schließen" else "Close", tint = FwFg) }
    }
}

@Composable
private fun CommentsPanel(vm: LanberexViewModel, m: Moment) {
    // The draft lives only as long as this panel is composed, so closing the panel or opening
    // another moment's comments discards it.
    var text by remember { mutableStateOf("") }
    // Closing clears commentsMomentId. HomeScreen then finds no open moment and stops composing
    // this panel.
    PanelHeader(if (vm.german) "Kommentare" else "Comments", vm.german) { vm.commentsMomentId = null }
    // Authors who cannot be resolved still get their comment shown, under an empty name.
    m.comments.forEach { c ->
        Column(Modifier.padding(vertical = 6.dp)) {
            Text(vm.person(c.userId)?.displayName.orEmpty(), color = FwFg, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
            Text(c.text, color = FwFg)
            Text(timeAgo(c.createdAt, vm.german), color = FwMuted, fontSize = 11.sp)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(text, { text = it }, modifier = Modifier.weight(1f), placeholder = { Text(if (vm.german) "Kommentieren..." else "Add a comment...") })
        // The raw text is passed and the field is cleared right after. Trimming or rejecting blank
        // input is left to addComment, and HomeScreenTest expects a blank comment not to appear.
        IconButton(onClick = { vm.addComment(m.id, text); text = "" }) { Icon(Icons.Rounded.Send, if (vm.german) "Senden" else "Send", tint = FwAmber) }
    }
}

@Composable
private fun SharePanel(vm: LanberexViewModel, m: Moment) {
    val context = LocalContext.current
    // This is rebuilt on each recomposition. The author name may be null when the person is
    // unknown, and the same string is both shown and shared.
    val text = buildShareText(m, vm.german, vm.person(m.userId)?.displayName)
    PanelHeader(if (vm.german) "Teilen" else "Share", vm.german) { vm.shareMomentId = null }
    Text(text, color = FwMuted, fontSize = 13.sp)
    Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = { shareToWhatsApp(context, text) },
            colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
        ) { Text("WhatsApp") }
        // This puts the same text on the clipboard through copyShareText.
        OutlinedButton(onClick = { copyShareText(context, text) }) { Text(if (vm.german) "Kopieren" else "Copy", color = FwFg) }
    }
}

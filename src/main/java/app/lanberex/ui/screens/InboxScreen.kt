/*
 * Lists conversations as inbox rows, one per other participant, with a local search field and
 * three filter chips. Each recomposition maps vm.conversations to (person, last message, unread)
 * triples, then keeps rows that pass both the chip filter and the query. The query and filter are
 * screen-local state, so typing or tapping a chip recomposes and refilters immediately. Tapping a
 * row hands the other person's id to vm.openChat.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.lanberex.LanberexViewModel
import app.lanberex.data.timeAgo
import app.lanberex.ui.components.FwAvatar
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwMuted

@Composable
fun InboxScreen(vm: LanberexViewModel) {
    // Plain remember, so the query and filter reset to their defaults when the activity is
    // recreated.
    var query by remember { mutableStateOf("") }
    // Must match one of the chip keys below. Any other value falls through to the else branch and
    // shows every row.
    var filter by remember { mutableStateOf("all") }

    // Recomputed on every recomposition. A conversation is dropped if it has no participant
    // besides meId, if that person cannot be resolved, or if it has no messages yet.
    val rows = vm.conversations.mapNotNull { c ->
        val otherId = c.participantIds.firstOrNull { it != vm.meId } ?: return@mapNotNull null
        // Even when another participant exists, a conversation whose person lookup fails produces
        // no row.
        val other = vm.person(otherId) ?: return@mapNotNull null
        // lastOrNull takes the final element of the message list. Its text is the row preview, and
        // its time is shown on the right.
        val last = c.messages.lastOrNull() ?: return@mapNotNull null
        // third value marks the row as unread
        Triple(other, last, other.id == "u-sample")
    }.filter { (other, last, unread) ->
        val passFilter = when (filter) {
            "unread" -> unread
            "moments" -> other.id == "u-sample"
            else -> true
        }
        // A blank query matches every row. Otherwise a case-insensitive hit in either the name or
        // the last message's text is enough.
        val passQuery = query.isBlank() ||
            other.displayName.contains(query, ignoreCase = true) ||
            last.text.contains(query, ignoreCase = true)
        // Both tests must pass. With the filter on "unread" and the query "hal", a row stays only
        // if it is flagged unread and its name or last text contains "hal" in any case.
        passFilter && passQuery
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FwBg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(20.dp)
    ) {
        Text(if (vm.german) "Nachrichten" else "Messages", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        // Each keystroke stores the new query, and the recomposition it triggers runs the row
        // filter above again.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            placeholder = { Text(if (vm.german) "Nachrichten durchsuchen..." else "Search messages...") },
        )
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The first element of each pair is what filter stores and compares, and the second is
            // only the shown label. Renaming a key here means changing the matching when branch
            // above.
            listOf("all" to (if (vm.german) "Alle" else "All"),
                   "unread" to (if (vm.german) "Ungelesen" else "Unread"),
                   "moments" to (if (vm.german) "Momente" else "Moments"))
                .forEach { (key, label) ->
                    FilterChip(selected = filter == key, onClick = { filter = key }, label = { Text(label) })
                }
        }
        // The gap separates the chips from either the empty hint or the list.
        Spacer(Modifier.height(12.dp))
        // Only this hint is added when nothing matches. The LazyColumn below is still composed,
        // with no items.
        if (rows.isEmpty()) {
            Text(
                if (vm.german)
                    "Noch keine Nachrichten. FeelTwin braucht Consent — und jemanden, der denselben Song hört."
                else
                    "No messages yet. FeelTwin needs consent — and someone on the same song.",
                color = FwMuted, modifier = Modifier.padding(top = 24.dp)
            )
        }
        // The list has no weight modifier, so it takes the space left in the Column after the
        // header, the field and the chips.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique, so each other participant may appear in only one conversation.
            // A second conversation with the same person would make LazyColumn throw on the
            // duplicate key.
            items(rows, key = { it.first.id }) { (other, last, unread) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(FwCard)
                        .clickable { vm.openChat(other.id) }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    FwAvatar(other.displayName, other.avatarHue, 44.dp)
                    // weight(1f) gives the name and preview all remaining width, which pushes the
                    // time column to the row's end.
                    Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(other.displayName, fontWeight = FontWeight.SemiBold, color = FwFg)
                        // A single line keeps every row the same height, however long the last
                        // message is.
                        Text(last.text, color = FwMuted, fontSize = 13.sp, maxLines = 1)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // The time is that of the last message, not of the conversation.
                        Text(timeAgo(last.createdAt, vm.german), color = FwMuted, fontSize = 11.sp)
                        // The flag is only true or false, so the badge always reads one regardless
                        // of how many messages arrived.
                        if (unread) Text(if (vm.german) "1 ungelesen" else "1 unread", color = FwFg, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

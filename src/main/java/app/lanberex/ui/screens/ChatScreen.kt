/*
 * Renders a one-to-one chat with a single contact: a header with back button, avatar, name and
 * subtitle, a scrolling list of the shared thread's messages, and an input row for replying. All
 * data comes from LanberexViewModel: the contact from person, the thread from the first
 * conversation whose participants include both vm.meId and userId, and every label's language from
 * vm.german. Typed text lives in local remembered state, is passed to vm.sendMessage on send, and
 * is then cleared.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import app.lanberex.ui.components.FwAvatar
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwMuted

@Composable
fun ChatScreen(vm: LanberexViewModel, userId: String) {
  // If no person matches userId, the screen returns before drawing anything.
  val other = vm.person(userId) ?: return
  // With no matching conversation, thread is null and the list below shows no messages.
  val thread = vm.conversations.firstOrNull { it.participantIds.contains(vm.meId) && it.participantIds.contains(userId) }
  var text by remember { mutableStateOf("") }
  // This contact's subtitle shows a listening hint instead of the bio
  val listener = userId == "u-leyla"
  // imePadding lifts the whole column, input row included, above the on-screen keyboard.
  Column(Modifier.fillMaxSize().background(FwBg).windowInsetsPadding(WindowInsets.statusBars).imePadding()) {
    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
      IconButton(onClick = { vm.closeOverlay() }) { Icon(Icons.Rounded.ArrowBack, if (vm.german) "Zurück" else "Back", tint = FwFg) }
      FwAvatar(other.displayName, other.avatarHue, size = 40.dp)
      Column(Modifier.padding(start = 10.dp)) { Text(other.displayName, fontWeight = FontWeight.SemiBold); Text(if (listener) if (vm.german) "Hört auch Güneş Yolu" else "Also listening to Güneş Yolu" else other.bio, color = FwMuted, fontSize = 12.sp) }
    }
    // weight(1f) gives the list all height left between the header and the input row.
    LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp), contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
      // Keying by id keeps each bubble tied to its message when the list changes, so message ids
      // must be unique within the thread.
      items(thread?.messages ?: emptyList(), key = { it.id }) { message ->
        val mine = message.fromId == vm.meId
        // Own messages align to the end, others' to the start.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
          Column(Modifier.fillMaxWidth(0.82f).clip(RoundedCornerShape(16.dp)).background(if (mine) FwAmber.copy(alpha = 0.18f) else FwCard).padding(12.dp)) {
            // Messages flagged as clip get a small amber label above their text.
            if (message.clip) Text(if (vm.german) "Mikro-Moment" else "Micro moment", color = FwAmber, fontSize = 11.sp)
            Text(message.text, color = FwFg)
          }
        }
      }
    }
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
      OutlinedTextField(text, { text = it }, modifier = Modifier.weight(1f), placeholder = { Text(if (vm.german) "Antworten oder Gefühl teilen..." else "Reply or share a feeling...") })
      // The field is cleared right after its current text is passed to sendMessage.
      IconButton(onClick = { vm.sendMessage(userId, text); text = "" }) { Icon(Icons.Rounded.Send, if (vm.german) "Senden" else "Send", tint = FwAmber) }
    }
  }
}

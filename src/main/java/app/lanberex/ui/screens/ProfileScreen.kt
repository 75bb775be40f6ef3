/*
 * Renders a profile page either for the signed-in user or for another person found by username,
 * reading every value from the view model on each composition. A null username selects the user's
 * own profile, and a non-null one adds a back button that calls closeOverlay. Whether the viewer
 * owns the profile decides the action area: language chips and logout for the owner, follow and
 * message buttons for anyone else. A moment list, filtered by the person's id, follows. The
 * private Stat helper stacks a value above its label for the three counters.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.lanberex.LanberexViewModel
import app.lanberex.data.AppTab
import app.lanberex.data.label
import app.lanberex.data.timeAgo
import app.lanberex.data.trackById
import app.lanberex.ui.components.FwAvatar
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwMuted

@Composable
fun ProfileScreen(vm: LanberexViewModel, username: String?) {
    // If the lookup yields null, for an unknown username or a missing current user, the composable
    // returns early and draws nothing.
    val person = (if (username != null) vm.personByUsername(username) else vm.me) ?: return
    // The moment count and list come from filtering the view model's in-memory moments on every
    // recomposition, so they show only moments already held there.
    val myMoments = vm.moments.filter { it.userId == person.id }
    // Ownership is checked by id, not by whether username is null, so opening one's own username
    // still shows the owner controls alongside the back button.
    val isMe = person.id == vm.meId
    val isFollowing = vm.following.contains(person.id)

    Column(
        Modifier.fillMaxSize().background(FwBg).windowInsetsPadding(WindowInsets.statusBars)
            .verticalScroll(rememberScrollState()).padding(20.dp)
    ) {
        // The back button appears only when a username was passed, since only then is the screen
        // shown as an overlay.
        if (username != null) {
            IconButton(onClick = { vm.closeOverlay() }) {
                Icon(Icons.Rounded.ArrowBack, contentDescription = if (vm.german) "Zurück" else "Back", tint = FwFg)
            }
        }

        Row(verticalAlignment = Alignment.Top) {
            FwAvatar(person.displayName, person.avatarHue, size = 72.dp)
            Column(Modifier.padding(start = 14.dp)) {
                Text(person.displayName, fontWeight = FontWeight.SemiBold, fontSize = 22.sp)
                Text("@${person.username}", color = FwMuted)
                Text(person.bio, modifier = Modifier.padding(top = 6.dp))
            }
        }

        // The follower and following figures are read from the person record, while the moments
        // figure is the local count from myMoments.
        Row(Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            Stat(myMoments.size.toString(), if (vm.german) "Momente" else "Moments")
            Stat(person.followers.toString(), if (vm.german) "Follower" else "Followers")
            Stat(person.followingCount.toString(), if (vm.german) "Folge ich" else "Following")
        }

        // Only the owner can change the app language or log out, and the selected chip mirrors
        // vm.german.
        if (isMe) {
            Text(if (vm.german) "Sprache" else "Language", modifier = Modifier.padding(top = 20.dp), color = FwMuted)
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FilterChip(selected = vm.german, onClick = { vm.useGerman(true) }, label = { Text("Deutsch") })
                FilterChip(selected = !vm.german, onClick = { vm.useGerman(false) }, label = { Text("English") })
            }
            OutlinedButton(onClick = { vm.logout() }, modifier = Modifier.padding(top = 16.dp).fillMaxWidth()) {
                Text(if (vm.german) "Abmelden" else "Log out", color = FwFg)
            }
        } else {
            Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // toggleFollow flips the relation, and the label below changes on the next
                // composition because isFollowing is read again from vm.following.
                Button(
                    onClick = { vm.toggleFollow(person.id) },
                    colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
                ) { Text(if (isFollowing) (if (vm.german) "Folge ich" else "Following") else (if (vm.german) "Folgen" else "Follow")) }
                // Messaging hands the person's id to openChat, which decides where the chat is
                // shown.
                OutlinedButton(onClick = { vm.openChat(person.id) }) { Text(if (vm.german) "Schreiben" else "Message", color = FwFg) }
            }
        }

        Text(if (vm.german) "Momente" else "Moments", modifier = Modifier.padding(top = 24.dp), color = FwMuted)
        if (myMoments.isEmpty()) {
            Text(if (vm.german) "Noch keine eigenen Momente. Tippe auf Aufnehmen." else "No moments yet. Tap Record.", modifier = Modifier.padding(top = 10.dp), color = FwMuted)
        }
        // Each moment's track is resolved through trackById, once per card.
        myMoments.forEach { m ->
            val track = trackById(m.trackId)
            // Tapping a card switches to the Home tab; it does not open that particular moment.
            Column(
                Modifier.padding(top = 8.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(FwCard)
                    .clickable { vm.setAppTab(AppTab.Home) }.padding(14.dp),
            ) {
                // A moment whose track cannot be found shows an empty title line rather than
                // failing.
                Text(track?.title ?: "", fontWeight = FontWeight.SemiBold)
                // The subtitle joins the feeling label and the elapsed time with a middle dot,
                // both localized through vm.german.
                Text(m.feelingId.label(vm.german) + " · " + timeAgo(m.createdAt, vm.german), color = FwMuted, fontSize = 13.sp)
            }
        }
        // The trailing spacer leaves room below the last card inside the scrolling column.
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * Shows a counter as a bold 18sp value above a muted 12sp label, with no own padding, so the
 * caller's Row sets the spacing.
 */
@Composable
private fun Stat(value: String, label: String) {
    Column { Text(value, fontWeight = FontWeight.Bold, fontSize = 18.sp); Text(label, color = FwMuted, fontSize = 12.sp) }
}

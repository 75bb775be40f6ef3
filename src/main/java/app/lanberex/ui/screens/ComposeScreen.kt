/*
 * Renders the editor for a new moment by reading the draft held in the view model and writing
 * every edit straight back through patchDraft, so the screen keeps no state of its own apart from
 * its scroll position. When the draft names a track, it shows a preview card tinted with the
 * draft's canvas colour, feeling chips, a caption field, colour swatches, visibility chips and a
 * share button that calls publish. Without a track it shows only a prompt to choose a song. Every
 * visible string picks German or English from vm.german on each recomposition.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.lanberex.LanberexViewModel
import app.lanberex.data.FeelingId
import app.lanberex.data.Visibility
import app.lanberex.data.canvases
import app.lanberex.data.label
import app.lanberex.data.trackById
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwMuted

@Composable
fun ComposeScreen(vm: LanberexViewModel) {
    // The track is null when the draft has no trackId, because let is skipped. Any null result
    // from trackById also falls through to the choose-a-song branch below.
    val track = vm.draft.trackId?.let { trackById(it) }
    // The modifier order matters. The background is applied before the status-bar inset, so the
    // colour fills behind the bar. Padding comes after verticalScroll, so the 20dp margin scrolls
    // with the content instead of staying fixed.
    Column(
        Modifier
            .fillMaxSize()
            .background(FwBg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // Back only sets vm.composing to false. Nothing on this screen clears or resets the
            // draft.
            IconButton(onClick = { vm.composing = false }) {
                Icon(Icons.Rounded.ArrowBack, contentDescription = if (vm.german) "Zurück" else "Back", tint = FwFg)
            }
            Text(
                if (vm.german) "Neuer Moment" else "New moment",
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
        if (track != null) {
            Column(
                Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(vm.draft.canvas))
                    .padding(18.dp)
            ) {
                Text(track.title, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(track.artist, color = FwMuted)
            }
            Text(
                if (vm.german) "Gefühl" else "Feeling",
                color = FwMuted,
                modifier = Modifier.padding(top = 20.dp),
            )
            Row(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Feelings are split across two rows: the first four entries go here and the rest
                // go in the next row. With seven entries, for example, the rows hold 4 and 3
                // chips. A chip counts as selected only when it equals draft.feelingId. Tapping
                // the selected chip patches the same value again, so it never deselects.
                FeelingId.entries.take(4).forEach { f ->
                    FilterChip(
                        selected = vm.draft.feelingId == f,
                        onClick = { vm.patchDraft(feelingId = f) },
                        label = { Text(f.label(vm.german)) },
                    )
                }
            }
            Row(
                Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The second row holds every entry after the fourth. If FeelingId has four or
                // fewer entries, this row is empty.
                FeelingId.entries.drop(4).forEach { f ->
                    FilterChip(
                        selected = vm.draft.feelingId == f,
                        onClick = { vm.patchDraft(feelingId = f) },
                        label = { Text(f.label(vm.german)) },
                    )
                }
            }

            Text(
                if (vm.german) "Text, wenn du willst" else "Text if you want",
                color = FwMuted,
                modifier = Modifier.padding(top = 16.dp),
            )
            // The field is controlled: it shows vm.draft.caption, and each keystroke goes through
            // patchDraft. Typed text only appears if patchDraft updates the draft that this screen
            // reads.
            OutlinedTextField(
                value = vm.draft.caption,
                onValueChange = { vm.patchDraft(caption = it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                placeholder = { Text(if (vm.german) "Was dieser Moment ist" else "What this moment is") },
            )

            Text(
                if (vm.german) "Hintergrund" else "Background",
                color = FwMuted,
                modifier = Modifier.padding(top = 16.dp),
            )
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each swatch gets weight(1f), so all canvases share the row width equally. There
                // is no selected marker on the swatches; the preview card's colour is the only
                // feedback.
                canvases.forEach { c ->
                    Box(
                        Modifier
                            .height(40.dp)
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(c))
                            .clickable { vm.patchDraft(canvas = c) }
                    )
                }
            }

            Text(
                if (vm.german) "Wer sieht das" else "Who can see this",
                color = FwMuted,
                modifier = Modifier.padding(top = 16.dp),
            )
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Visibility.entries.forEach { v ->
                    val vlabel = when (v) {
                        Visibility.Public -> if (vm.german) "Öffentlich" else "Public"
                        Visibility.Friends -> if (vm.german) "Freunde" else "Friends"
                        Visibility.Contacts -> if (vm.german) "Kontakte" else "Contacts"
                    }
                    FilterChip(
                        selected = vm.draft.visibility == v,
                        onClick = { vm.patchDraft(visibility = v) },
                        label = { Text(vlabel) },
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
            // publish takes no arguments and works from the draft in the view model. The button is
            // always enabled, even when the caption is empty.
            Button(
                onClick = { vm.publish() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
            ) {
                Text(if (vm.german) "Teilen" else "Share", fontWeight = FontWeight.SemiBold)
            }
        } else {
            // This prompt is plain text with no action attached. Picking a track has to happen
            // elsewhere and set draft.trackId.
            Text(if (vm.german) "Song wählen" else "Choose a song", color = FwMuted)
        }
    }
}

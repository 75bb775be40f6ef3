/*
 * Renders a capture screen where the user picks a record mode and a track, then taps a mic button
 * that runs a local seconds counter; no audio is handled here. The chosen mode, track and source
 * live in the view model's draft, while `recording` and `seconds` are screen-local state. A
 * LaunchedEffect keyed on `recording` drives the counter. A take ends, and `vm.markRecorded()` is
 * called, either from the effect after a full run, from a second tap on the mic, or from the
 * Continue button.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.lanberex.LanberexViewModel
import app.lanberex.data.RecordMode
import app.lanberex.data.tracks
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwMuted

import kotlinx.coroutines.delay

// Capture: pick a mode and a song, then record. Recording here is a timer only.
@Composable
fun RecordScreen(vm: LanberexViewModel) {
    // Both values use `remember`, not `rememberSaveable`, so a take in progress is lost if the
    // screen leaves composition.
    var recording by remember { mutableStateOf(false) }
    var seconds by remember { mutableIntStateOf(0) }

    // Counts seconds while recording (up to 30); a take of at least 8 seconds
    // ends itself and is marked as recorded.
    LaunchedEffect(recording) {
        // Changing `recording` restarts this effect, so setting it to false cancels the running
        // loop at its `delay`, and the new run with `recording` false does nothing.
        if (recording) {
            // Reset on every start, so a second take counts from 00 again instead of continuing
            // from the last value.
            seconds = 0
            while (recording && seconds < 30) {
                delay(1000)
                seconds++
            }
            // After an uninterrupted run the loop stops at 30, which passes this check. Setting
            // `recording` to false here re-keys the effect, and that new run skips the whole
            // block, so `markRecorded` fires once per timed-out take.
            if (seconds >= 8) {
                recording = false
                vm.markRecorded()
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(FwBg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text(
            if (vm.german) "Aufnehmen" else "Record",
            fontWeight = FontWeight.SemiBold,
            fontSize = 22.sp,
        )
        Text(
            if (vm.german) "Maximal 30 Sekunden. Kein Video."
            else "30 seconds maximum. No video.",
            color = FwMuted,
            modifier = Modifier.padding(top = 6.dp),
        )

        // Mode selector
        Row(
            Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection follows `vm.draft.mode`. Tapping calls `startRecord` even when that mode
            // is already selected.
            ModeChip(vm.draft.mode == RecordMode.Karaoke, "Karaoke") {
                vm.startRecord(RecordMode.Karaoke)
            }
            ModeChip(vm.draft.mode == RecordMode.Section, if (vm.german) "Abschnitt" else "Section") {
                vm.startRecord(RecordMode.Section)
            }
        }

        Text(
            if (vm.german) "Song wählen" else "Choose a song",
            color = FwMuted,
            modifier = Modifier.padding(top = 20.dp),
        )
        // One card per entry in `tracks`; the card whose id equals `draft.trackId` is drawn at
        // full opacity and the rest at 0.6 alpha.
        tracks.forEach { t ->
            val on = vm.draft.trackId == t.id
            // The click passes the draft's current `source` back to `pickTrack`, so changing the
            // song leaves the source as it was.
            Column(
                Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (on) FwCard else FwCard.copy(alpha = 0.6f))
                    .clickable { vm.pickTrack(t.id, vm.draft.source) }
                    .padding(14.dp),
            ) {
                Text(t.title, fontWeight = FontWeight.SemiBold)
                Text("${t.artist} · ${t.genre}", color = FwMuted, fontSize = 13.sp)
            }
        }

        Spacer(Modifier.height(28.dp))

        // Mic button
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier
                    .size(84.dp)
                    .clip(CircleShape)
                    .background(if (recording) Color(0xFFC44B3C) else FwAmber)
                    .clickable {
                        // A manual stop marks the take recorded whatever the elapsed time, so a
                        // 2-second take counts here even though the timer path requires at least 8
                        // seconds.
                        if (recording) {
                            recording = false
                            if (vm.draft.trackId == null) vm.pickTrack("t-gunes", vm.draft.source)
                            vm.markRecorded()
                        } else {
                            // With no song picked, starting a take first sets the draft to the
                            // fixed id "t-gunes", so the Continue button and the stop path always
                            // have a track.
                            if (vm.draft.trackId == null) vm.pickTrack("t-gunes", vm.draft.source)
                            recording = true
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.Mic,
                    contentDescription = if (vm.german) "Aufnahme starten" else "Start recording",
                    tint = FwInk,
                    modifier = Modifier.size(32.dp),
                )
            }
            // Seconds are zero-padded to two digits, e.g. 7 shows "00:07" and 30 shows "00:30";
            // the 30-second cap keeps the minutes field at 00.
            Text(
                if (recording) "00:${seconds.toString().padStart(2, '0')}"
                else if (vm.german) "Aufnahme starten" else "Start recording",
                color = FwFg,
                modifier = Modifier.padding(top = 12.dp),
            )

            // Continue appears once the draft has a track and no take is running, and it calls
            // `markRecorded` directly without needing a take.
            if (vm.draft.trackId != null && !recording) {
                Button(
                    onClick = { vm.markRecorded() },
                    modifier = Modifier.padding(top = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
                ) { Text(if (vm.german) "Weiter" else "Continue") }
            }
        }
    }
}

/**
 * Thin wrapper that maps a selected flag and a label onto a Material 3 FilterChip.
 */
@Composable
private fun ModeChip(on: Boolean, label: String, onClick: () -> Unit) {
    FilterChip(
        selected = on,
        onClick = onClick,
        label = { Text(label) },
    )
}

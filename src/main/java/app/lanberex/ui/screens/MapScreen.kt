/*
 * Renders a map of shared moments. It keeps only public, still-visible moments from the view model
 * that match the chosen song and feeling, plots each one as a colored dot on a card, and shows
 * details for one selected moment. The song chips change the local song state, and the list is
 * filtered again on the next recomposition. Tapping a dot sets activeId, which picks the moment
 * shown in the detail panel. The vm.german flag chooses between German and English text.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.lanberex.LanberexViewModel
import app.lanberex.data.FeelingId
import app.lanberex.data.color
import app.lanberex.data.label
import app.lanberex.data.tracks
import app.lanberex.data.trackById
import app.lanberex.data.Visibility
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwLine
import app.lanberex.ui.theme.FwMuted

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen(vm: LanberexViewModel) {
    // "all" means no song filter; any other value is compared with a moment's trackId.
    var song by remember { mutableStateOf("all") }
    var feeling: FeelingId? by remember { mutableStateOf(null) }
    // The filter runs again on every recomposition, so the list follows changes to song, feeling,
    // vm.moments and vm.stillVisible.
    val publicMoments = vm.moments.filter {
        it.visibility == Visibility.Public &&
            vm.stillVisible(it) &&
            (song == "all" || it.trackId == song) &&
            (feeling == null || it.feelingId == feeling)
    }
    // remember keeps only the first value, so a later filter change can leave activeId pointing at
    // a moment that is no longer listed.
    var activeId by remember { mutableStateOf(publicMoments.firstOrNull()?.id) }
    // Falls back to the first listed moment when activeId is not in the list. With an empty list
    // the result is null and the detail panel is hidden.
    val active = publicMoments.find { it.id == activeId } ?: publicMoments.firstOrNull()
    Column(Modifier.fillMaxSize().background(FwBg).windowInsetsPadding(WindowInsets.statusBars).padding(20.dp)) {
        Text(if (vm.german) "Karte" else "Map", fontWeight = FontWeight.SemiBold, fontSize = 22.sp)
        Spacer(Modifier.height(12.dp))
        Row {
            FilterChip(song == "all", { song = "all" }, { Text("Song") })
            // Chips exist only for the first three tracks; the "Song" chip above clears the song
            // filter.
            tracks.take(3).forEach { FilterChip(song == it.id, { song = it.id }, { Text(it.title, maxLines = 1) }, modifier = Modifier.padding(start = 6.dp)) }
        }
        Box(Modifier.padding(top = 16.dp).fillMaxWidth().weight(1f).clip(RoundedCornerShape(20.dp)).background(FwCard).border(1.dp, FwLine, RoundedCornerShape(20.dp))) {
            Text("BERLIN", Modifier.align(Alignment.Center), color = FwMuted, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            publicMoments.forEach { moment ->
                // Project longitude/latitude onto the card, clamped away from its edges
                val x = (((moment.lng - 13.36) / 0.1).toFloat()).coerceIn(0.08f, 0.92f)
                // Example: lng 13.41 and lat 52.50 both give 0.5. A lng of 13.30 gives -0.6, which
                // is clamped to 0.08.
                val y = (((52.55 - moment.lat) / 0.1).toFloat()).coerceIn(0.08f, 0.92f)
                // Each moment gets its own full-size overlay with a 12dp inset, so every dot is
                // placed from the same top-left origin.
                Box(Modifier.align(Alignment.TopStart).fillMaxSize().padding(12.dp)) {
                    // The fractions are scaled to a fixed 280 by 220 dp area, not the card's
                    // measured size. For example, 0.5 becomes offsets of 140dp and 110dp.
                    Box(Modifier.align(Alignment.TopStart).offset(x = (280 * x).dp, y = (220 * y).dp).size(18.dp).clip(CircleShape).background(Color(moment.feelingId.color())).clickable { activeId = moment.id })
                }
            }
        }
        if (active != null) {
            // The person and the track may both be null; orEmpty below then shows an empty name or
            // title.
            val p = vm.person(active.userId); val t = trackById(active.trackId)
            Column(Modifier.padding(top = 16.dp)) {
                Text(p?.displayName.orEmpty(), fontWeight = FontWeight.SemiBold)
                Text("${t?.title.orEmpty()} · ${active.feelingId.label(vm.german)}", color = FwMuted)
                val twins = vm.twinsFor(active).size
                // A twin count of zero shows a "no FeelTwin yet" message instead of the number.
                Text(if (twins == 0) if (vm.german) "Noch kein FeelTwin für diesen Song." else "No FeelTwin for this song yet." else if (vm.german) "FeelTwins in 20 Minuten: $twins" else "FeelTwins in 20 minutes: $twins", Modifier.padding(top = 6.dp), color = FwAmber, fontSize = 13.sp)
            }
        }
    }
}

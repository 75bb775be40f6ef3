/*
 * Shows a four-page swipeable intro on a dark background, then hands off to registration or login
 * through the two callbacks. The language flag picks one of two fixed page lists, and each
 * IntroPage supplies the text and tint for its page. A HorizontalPager draws the pages, and a
 * bottom overlay drawn after it in the same Box sits on top, showing position dots and the action
 * buttons. Both share the pager state: the overlay reads currentPage to size the dots and label
 * the main button, and scrolls the pager forward through a coroutine scope.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwMuted
import kotlinx.coroutines.launch

/**
 * Holds no state besides the remembered pager and scope; the caller decides which language applies
 * and what registering or logging in does.
 */
@Composable
fun IntroPagerScreen(german: Boolean, onRegister: () -> Unit, onLogin: () -> Unit) {
    // Both lists hold four pages in the same order with the same wash colors, so switching
    // language keeps the page count and the current index valid.
    val pages =
        if (german) listOf(
            IntroPage("01", "Momente,\nkeine Videos.", "Nur der Abschnitt, der dich gerade trifft. Kein Clip, kein Gesicht, kein Feed-Wahnsinn.", 0xFFFF6A2C),
            IntroPage("02", "Ein Track.\nEin Gefühl.", "Glücklich, still, wehmütig, frei. Du markierst, was der Song jetzt mit dir macht.", 0xFFE8A017),
            IntroPage("03", "FeelTwin\nin 20 Minuten.", "Gleicher Song, gleiches Fenster. Kein Dating. Nur wenn beide zustimmen.", 0xFF6FCFB4),
            IntroPage("04", "24 Stunden.\nDann weg.", "Momente bleiben nicht ewig. Wer da ist, ist jetzt da.", 0xFF8FB4E8),
        )
        else listOf(
            IntroPage("01", "Moments,\nnot videos.", "Only the part that hits you now. No clip, no face, no feed noise.", 0xFFFF6A2C),
            IntroPage("02", "One track.\nOne feeling.", "Happy, calm, wistful, free. You mark what the song does to you.", 0xFFE8A017),
            IntroPage("03", "FeelTwin\nin 20 minutes.", "Same song, same window. Not dating. Consent only.", 0xFF6FCFB4),
            IntroPage("04", "24 hours.\nThen gone.", "Moments do not stay forever. Who is here, is here now.", 0xFF8FB4E8),
        )
    // The page count is a lambda reading pages.size, so it is four for either language.
    val pager = rememberPagerState(pageCount = { pages.size })
    val scope = rememberCoroutineScope()
    // Recomputed from currentPage on each recomposition; with four pages it is true only at index
    // 3.
    val last = pager.currentPage == pages.lastIndex
    Box(Modifier.fillMaxSize().background(FwBg)) {
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { index ->
            val page = pages[index]
            // The 160 dp bottom padding keeps the page text clear of the dots and buttons that the
            // overlay draws over the pager.
            Column(
                Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(page.wash).copy(alpha = 0.42f), FwBg, Color(0xFF0A0908))))
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .padding(horizontal = 28.dp).padding(top = 28.dp, bottom = 160.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).clip(CircleShape).background(FwAmber))
                    Text("lanberex", color = FwFg, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp, modifier = Modifier.padding(start = 10.dp))
                }
                // This spacer and the one after the body have equal weight, which centers the
                // kicker, title and body vertically in the space left below the brand row.
                Spacer(Modifier.weight(1f))
                Text(page.kicker, color = FwAmber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.6.sp)
                Text(page.title, color = FwFg, fontSize = 40.sp, fontWeight = FontWeight.Bold, lineHeight = 42.sp, letterSpacing = (-1).sp, modifier = Modifier.padding(top = 12.dp))
                Text(page.body, color = FwMuted, fontSize = 16.sp, lineHeight = 23.sp, modifier = Modifier.padding(top = 16.dp))
                Spacer(Modifier.weight(1f))
            }
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 28.dp, vertical = 28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().padding(bottom = 20.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                // Draws one dot per page: the current page's dot is 8 dp in FwAmber, and the
                // others are 6 dp in FwMuted at 40 percent alpha.
                for (index in pages.indices) { Box(Modifier.padding(horizontal = 4.dp).size(if (pager.currentPage == index) 8.dp else 6.dp).clip(CircleShape).background(if (pager.currentPage == index) FwAmber else FwMuted.copy(alpha = 0.4f))) }
            }
            // On pages 0 to 2 it animates to currentPage + 1 inside a launched coroutine, since
            // animateScrollToPage suspends; on the last page it calls onRegister instead, so it
            // never scrolls past the end.
            Button(onClick = { if (last) onRegister() else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } }, Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(999.dp), colors = ButtonDefaults.buttonColors(FwAmber, FwInk)) {
                Text(if (last) { if (german) "Konto erstellen" else "Create account" } else { if (german) "Weiter" else "Next" }, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            // Login is offered on every page, so a returning user can leave the intro at any
            // point.
            TextButton(onClick = onLogin, Modifier.fillMaxWidth().padding(top = 4.dp)) {
                Text(if (german) "Ich habe schon ein Konto" else "I already have an account", color = FwFg)
            }
        }
    }
}

/**
 * wash is an ARGB color stored as a Long and turned into a Color when drawn; kicker is the small
 * label shown above the title, such as "01".
 */
data class IntroPage(val kicker: String, val title: String, val body: String, val wash: Long)

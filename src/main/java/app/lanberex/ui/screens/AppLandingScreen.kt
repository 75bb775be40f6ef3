/*
 * Draws a full-screen entry page whose header, tagline, three chips and single button change
 * wording on the german flag and otherwise look the same. Nothing is stored here: pressing the
 * button only calls onEnter, and the caller decides what is shown next. LandingChip is the pill
 * used for each of the three chips.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import app.lanberex.ui.theme.FwLine
import app.lanberex.ui.theme.FwMuted

/**
 * App-Landing vor dem Einstieg in die App.
 * Zeigt Angebot + Werte; der Übergang per onEnter wird vom Eltern-Composable gesteuert.
 */
@Composable
fun AppLandingScreen(german: Boolean, onEnter: () -> Unit) {
    // The solid FwBg goes under the gradient, so the top stop at 0.38 alpha blends over FwBg and
    // not over whatever lies behind the screen.
    Box(
        Modifier
            .fillMaxSize()
            .background(FwBg)
            .background(Brush.verticalGradient(listOf(Color(0xFFFF6A2C).copy(alpha = 0.38f), FwBg, Color(0xFF0A0908)))),
        contentAlignment = Alignment.TopStart,
    ) {
        // Status-bar insets are applied first, so the 28 dp top padding starts below the status
        // bar and not at the screen edge.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(horizontal = 28.dp)
                .padding(top = 28.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header row: a 10 dp amber dot, then the name with a 10 dp start gap from the dot.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Box(
                    Modifier.size(10.dp).clip(CircleShape).background(FwAmber),
                )
                Text(
                    "lanberex",
                    modifier = Modifier.padding(start = 10.dp),
                    color = FwFg,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
            }
            // This spacer and the one above the button both have weight 1, so they split the
            // leftover height equally and keep the text block centred between the header and the
            // button.
            Spacer(Modifier.weight(1f))
            Text(
                if (german) "Die App." else "The app.",
                color = FwAmber,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.4.sp,
            )
            // The explicit newline always breaks the headline into two lines in both languages,
            // and the 44 sp line height sits close to the 42 sp font size.
            Text(
                if (german) "Momente,\nkeine Videos." else "Moments,\nnot videos.",
                modifier = Modifier.padding(top = 12.dp),
                color = FwFg,
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-1).sp,
                lineHeight = 44.sp,
            )
            // The text is chosen from the flag, and its wrapping depends on the screen width less
            // the 28 dp side padding.
            Text(
                if (german) "Ein Track. Ein Gefühl. Bis 30 Sekunden. FeelTwins nur mit Zustimmung." else
                    "One track. One feeling. Up to 30 seconds. FeelTwins only with consent.",
                modifier = Modifier.padding(top = 16.dp),
                color = FwMuted,
                fontSize = 16.sp,
                lineHeight = 22.sp,
            )
            // The 8 dp spacing goes only between the chips, not before the first or after the
            // last.
            Row(
                modifier = Modifier.padding(top = 28.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // "24h" and "FeelTwin" show the same text whatever the language flag is; only the
                // middle chip is translated.
                LandingChip("24h")
                LandingChip(if (german) "Kein Video" else "No video")
                LandingChip("FeelTwin")
            }
            Spacer(Modifier.weight(1f))
            // With 999 dp corners on a 56 dp tall button, the corners are limited to half the
            // height, so the ends are fully round.
            Button(
                onClick = onEnter,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FwAmber,
                    contentColor = FwInk,
                ),
            ) {
                // The label comes only from the flag; the text colour is FwInk from the button
                // colours.
                Text(
                    if (german) "Loslegen" else "Open the app",
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                )
            }
        }
    }
}

/**
 * Draws one outlined pill around a short label; it has no fill, so the screen gradient shows
 * through.
 */
@Composable
private fun LandingChip(label: String) {
    // The border is drawn before the padding, so the 12 by 8 dp padding falls inside the outline,
    // and the border uses the same pill shape as the clip.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .border(1.dp, FwLine, RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // The chip is as wide as the label plus its padding, so longer labels give wider chips.
        Text(
            label,
            color = FwFg,
            fontSize = 12.sp,
        )
    }
}

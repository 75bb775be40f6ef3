/*
 * Two stateless Compose widgets built from fixed layout constants. FwAvatar fills a circle with a
 * color derived from a hue and shows the name's initials in text sized from the diameter. WaveBars
 * draws 32 rounded bars that follow a travelling sine wave while live, or hold a fixed stepped
 * pattern otherwise.
 */
package app.lanberex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.lanberex.data.initials
import app.lanberex.ui.theme.FwFg
import kotlin.math.sin

@Composable
fun FwAvatar(name: String, hue: Float, size: Dp) {
  // Saturation and lightness are fixed, so avatars differ only by hue, given in degrees.
  val bg = Color.hsl(hue, 0.62f, 0.36f)
  Box(
    Modifier.size(size).clip(CircleShape).background(bg),
    contentAlignment = Alignment.Center
  ) {
    Text(
      initials(name),
      color = FwFg,
      fontSize = (size.value * 0.34f).sp,
      fontWeight = FontWeight.SemiBold
    )
  }
}

@Composable
fun WaveBars(live: Boolean, color: Color, modifier: Modifier = Modifier) {
  val transition = rememberInfiniteTransition(label = "wave")
  // Phase sweeps 0 to 6.28, about one sine period, linearly every 900 ms, so restarting barely
  // jumps.
  val phase by transition.animateFloat(
    initialValue = 0f,
    targetValue = 6.28f,
    animationSpec = infiniteRepeatable(
      animation = tween(900, easing = LinearEasing),
      repeatMode = RepeatMode.Restart
    ),
    label = "phase"
  )
  Row(
    modifier = modifier.height(56.dp),
    horizontalArrangement = Arrangement.spacedBy(3.dp),
    verticalAlignment = Alignment.Bottom
  ) {
    for (index in 0 until 32) {
      // Idle heights repeat every 7 bars: index 0 gives 0.25, index 6 gives 0.85, index 7 gives
      // 0.25 again.
      val base = 0.25f + (index % 7) * 0.1f
      // Live scale stays within 0.35..1.0; each bar lags 0.4 rad, so the wave travels across. At
      // phase 0, bar 0 gives 0.675.
      val scale = if (live) 0.35f + 0.65f * (0.5f + 0.5f * sin(phase + index * 0.4f)) else base
      Box(
        Modifier
          .width(4.dp)
          .fillMaxHeight()
          .graphicsLayer { scaleY = scale }
          .clip(CircleShape)
          .background(color)
      )
    }
  }
}

/*
 * Defines a fixed dark palette and maps it into a Material 3 dark color scheme. It then wraps
 * content in MaterialTheme with that scheme and five overridden text styles. The colors stay
 * public so screens can use them directly.
 */
package app.lanberex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each color is an opaque ARGB value, written with alpha FF first.
 */
val FwBg = Color(0xFF0E0D0C)      // fondo
val FwFg = Color(0xFFF4EFE6)      // texto
val FwMuted = Color(0xFFA39B90)   // texto secundario
val FwLine = Color(0xFF3A342C)    // borde
val FwCard = Color(0xFF1A1816)
val FwAmber = Color(0xFFE8A017)   // acento calido
val FwInk = Color(0xFF1A1408)

/**
 * Only the listed roles are set here, so every other role keeps its darkColorScheme default.
 */
private val LanberexColors = darkColorScheme(
    primary = FwAmber,
    onPrimary = FwInk,
    background = FwBg,
    onBackground = FwFg,
    surface = FwCard,
    onSurface = FwFg,
    surfaceVariant = FwCard,
    onSurfaceVariant = FwMuted,
    outline = FwLine,
)

@Composable
fun LanberexTheme(content: @Composable () -> Unit) {
    // Typography starts from the enclosing MaterialTheme's typography and replaces five styles,
    // each with an explicit color, so the other styles stay as they were inherited.
    MaterialTheme(
        colorScheme = LanberexColors,
        typography = MaterialTheme.typography.copy(
            headlineLarge = TextStyle(
                fontWeight = FontWeight.Bold,
                fontSize = 36.sp,
                letterSpacing = (-1).sp,
                color = FwFg,
            ),
            titleLarge = TextStyle(
                fontWeight = FontWeight.SemiBold,
                fontSize = 18.sp,
                color = FwFg,
            ),
            bodyLarge = TextStyle(fontSize = 16.sp, color = FwFg),
            bodyMedium = TextStyle(fontSize = 14.sp, color = FwFg),
            labelMedium = TextStyle(fontSize = 12.sp, color = FwMuted),
        ),
        content = content,
    )
}

/*
 * Draws the show/hide icon for the register password field. It only reads the shared boolean, and
 * reading ref.value during composition makes the icon update whenever the state changes.
 */
package app.lanberex.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState

import app.lanberex.ui.theme.FwMuted

// El icono del toggle de password visible/oculto del registro.
class RegisterPasswordIcon(private val ref: MutableState<Boolean>) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // A true value shows VisibilityOff and a false value shows Visibility.
        Icon(
            if (ref.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
            contentDescription = null,
            tint = FwMuted,
        )
    }
}

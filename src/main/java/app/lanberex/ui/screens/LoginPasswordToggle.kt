package app.lanberex.ui.screens

import androidx.compose.runtime.MutableState

// El toggle del password del login.
class LoginPasswordToggle(private val ref: MutableState<Boolean>) : () -> Unit {
    /**
     * Flips the shared flag; the matching icon reads this same state.
     */
    override fun invoke() {
        ref.value = !ref.value
    }
}

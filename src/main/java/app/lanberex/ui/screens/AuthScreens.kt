/*
 * Builds the sign-up and sign-in screens as Compose forms that hold their field values in local
 * remembered state and pass them to caller callbacks only when the main button is pressed. Both
 * screens share AuthField for every text input and fieldColors for one colour set, so the fields
 * look alike. The german flag picks German or English text for each label. An error string from
 * the caller is shown under the fields when it is not null or blank. The caller decides what to do
 * with the submitted values.
 */
package app.lanberex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.lanberex.ui.theme.FwAmber
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwCard
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwInk
import app.lanberex.ui.theme.FwLine
import app.lanberex.ui.theme.FwMuted

/**
 * Registration form. It does not check password length, whether the two passwords match, or the
 * age box. All six values go to onSubmit exactly as typed, so any such checks belong to the
 * caller.
 */
@Composable
fun RegisterScreen(
    german: Boolean,
    error: String?,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onSubmit: (name: String, username: String, email: String, password: String, confirm: String, ageConfirmed: Boolean) -> Unit,
) {
    // Each field keeps its own remembered state, and each onChange lambda writes it back, which
    // makes the fields controlled inputs.
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // The age checkbox starts unticked, so ageConfirmed is false unless the user ticks it.
    var ageOk by remember { mutableStateOf(false) }
    // One toggle reveals both password fields together.
    val passwordShown = remember { mutableStateOf(false) }
    // Reads the state object's value through a delegate for the hidden flags. The state object
    // itself is passed to the toggle and icon helpers.
    val showPassword by passwordShown
    // Built once per composition and shared by every field, so all inputs get the same focused and
    // unfocused colours.
    val colors = fieldColors()
    // imePadding comes before verticalScroll, so the scroll area shrinks above the keyboard. The
    // paddings after verticalScroll sit inside the scrolled content, so the bottom 32dp scrolls
    // with the form.
    Column(
        Modifier
            .fillMaxSize()
            .background(FwBg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.Rounded.ArrowBack,
                contentDescription = if (german) "Zurück" else "Back", tint = FwFg,
            )
        }
        Text(
            "lanberex",
            color = FwAmber,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
        )
        Text(
            if (german) "Konto erstellen" else "Create account",
            modifier = Modifier.padding(top = 8.dp),
            color = FwFg,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            if (german) "Dein Name. Dein Gefühl. Kein Demo-Profil."
            else "Your name. Your feeling. Not a demo profile.",
            modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
            color = FwMuted,
        )
        // The display name is kept exactly as typed, with no trimming or filtering.
        AuthField(name, { name = it }, if (german) "Anzeigename" else "Display name", colors)
        // Every edit is lowercased and then stripped to letters, digits and underscores. For
        // example, "Ana-Marie_1" becomes "anamarie_1". isLetterOrDigit also accepts non-ASCII
        // letters, so "É" is stored as "é".
        AuthField(
            username, { username = it.lowercase().filter { c -> c.isLetterOrDigit() || c == '_' } },
            if (german) "Benutzername" else "Username", colors,
        )
        AuthField(
            email, { email = it }, if (german) "E-Mail" else "Email", colors,
            KeyboardType.Email,
        )
        // Only this field gets the trailing button. Its onClick and icon content come from helpers
        // that receive the shared passwordShown state.
        AuthField(
            password, { password = it },
            if (german) "Passwort (min. 8 Zeichen)" else "Password (8+ characters)",
            colors,
            KeyboardType.Password,
            hidden = !showPassword,
            trailing = {
                IconButton(onClick = RegisterPasswordToggle(passwordShown)) { RegisterPasswordIcon(passwordShown)() }
            },
        )
        // Uses the same hidden flag as the password field, so both are masked or revealed
        // together, with no toggle button of its own.
        AuthField(
            confirm, { confirm = it },
            if (german) "Passwort wiederholen" else "Repeat password",
            colors,
            KeyboardType.Password,
            hidden = !showPassword,
        )
        Row(
            Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The tick colours come from the theme, and the tick state flows only into the
            // ageConfirmed argument.
            Checkbox(
                checked = ageOk, onCheckedChange = { ageOk = it },
                colors = CheckboxDefaults.colors(
                    checkedColor = FwAmber,
                    checkmarkColor = FwInk,
                ),
            )
            Text(
                if (german) "Ich bin mindestens 16 und stimme FeelTwin nur mit Consent zu."
                else "I am at least 16 and FeelTwin needs consent.",
                color = FwMuted,
                fontSize = 13.sp,
            )
        }
        // A null, empty or whitespace-only error shows nothing. Any other text appears in red
        // below the fields.
        if (!error.isNullOrBlank()) {
            Text(error, modifier = Modifier.padding(top = 10.dp), color = Color(0xFFC44B3C))
        }
        Spacer(Modifier.height(16.dp))
        // The pill radius of 999dp is limited to half the 56dp height, so the corners are 28dp
        // round. The values are read at click time, so the latest edits are submitted.
        Button(
            onClick = { onSubmit(name, username, email, password, confirm, ageOk) },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
        ) {
            Text(
                if (german) "Registrieren" else "Register",
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        TextButton(onLogin, Modifier.fillMaxWidth()) {
            Text(
                if (german) "Schon ein Konto? Anmelden" else "Already have an account? Log in",
                color = FwFg,
            )
        }
    }
}

/**
 * Login form with the same layout pattern as registration but only email and password. Both go to
 * onSubmit unchanged, with no checks here.
 */
@Composable
fun LoginScreen(
    german: Boolean,
    error: String?,
    onBack: () -> Unit,
    onRegister: () -> Unit,
    onSubmit: (email: String, password: String) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Same show and hide setup as registration, but it uses the login-specific toggle and icon
    // helpers.
    val passwordShown = remember { mutableStateOf(false) }
    val showPassword by passwordShown
    val colors = fieldColors()
    // Unlike registration, this column has no verticalScroll, so imePadding alone keeps the
    // content above the keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .background(FwBg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .imePadding()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.Rounded.ArrowBack,
                contentDescription = if (german) "Zurück" else "Back", tint = FwFg,
            )
        }
        Text(
            "lanberex",
            color = FwAmber,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
        )
        Text(
            if (german) "Anmelden" else "Log in",
            modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
            color = FwFg,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
        AuthField(
            email, { email = it }, if (german) "E-Mail" else "Email", colors,
            KeyboardType.Email,
        )
        // The password stays masked until the trailing button changes passwordShown.
        AuthField(
            password, { password = it }, if (german) "Passwort" else "Password", colors,
            KeyboardType.Password,
            hidden = !showPassword,
            trailing = {
                IconButton(onClick = LoginPasswordToggle(passwordShown)) { LoginPasswordIcon(passwordShown)() }
            },
        )
        // The caller's error is shown here between the password field and the button, as on the
        // registration screen.
        if (!error.isNullOrBlank()) {
            Text(error, modifier = Modifier.padding(top = 10.dp), color = Color(0xFFC44B3C))
        }
        Spacer(Modifier.height(20.dp))
        // Sends the current email and password as they are. The TextButton below only switches to
        // registration through onRegister.
        Button(
            onClick = { onSubmit(email, password) },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(containerColor = FwAmber, contentColor = FwInk),
        ) {
            Text(
                if (german) "Anmelden" else "Log in",
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        TextButton(onRegister, Modifier.fillMaxWidth()) {
            Text(
                if (german) "Neu hier? Konto erstellen" else "New here? Create account",
                color = FwFg,
            )
        }
    }
}

/**
 * One shared single-line outlined input. When hidden is true, PasswordVisualTransformation masks
 * only the displayed characters, while value and onChange still carry the real text. The keyboard
 * setting only sets the on-screen keyboard type and does not validate input.
 */
@Composable
private fun AuthField(
    value: String, onChange: (String) -> Unit, label: String, colors: TextFieldColors,
    keyboard: KeyboardType = KeyboardType.Text,
    hidden: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
) {
    // The 10dp top padding spaces the stacked fields apart, so callers add no spacers between
    // them.
    OutlinedTextField(
        value = value, onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        trailingIcon = trailing,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        colors = colors,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
    )
}

/**
 * Text, container, border, cursor and label colours for both focus states come from the Fw theme
 * values, with the amber accent marking the focused field.
 */
@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = FwFg, unfocusedTextColor = FwFg,
    focusedContainerColor = FwCard, unfocusedContainerColor = FwCard,
    focusedBorderColor = FwAmber, unfocusedBorderColor = FwLine,
    cursorColor = FwAmber,
    focusedLabelColor = FwAmber, unfocusedLabelColor = FwMuted,
)

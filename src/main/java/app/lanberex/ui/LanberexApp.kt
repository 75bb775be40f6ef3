/*
 * Chooses what the whole app shows from the view model's state. While the auth phase is Intro,
 * Register or Login, one full-screen auth screen is drawn and the function returns early.
 * Otherwise a column holds the current overlay or tab screen above a bottom navigation bar.
 * Overlays (compose, chat, profile) take precedence over tabs, and while one is open the bar is
 * hidden and hardware back closes it. Bar items switch tabs through setAppTab, share barColors,
 * and take their labels from the german flag.
 */
package app.lanberex.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.lanberex.LanberexViewModel
import app.lanberex.R
import app.lanberex.data.AppTab
import app.lanberex.data.AuthPhase
import app.lanberex.ui.screens.ChatScreen
import app.lanberex.ui.screens.ComposeScreen
import app.lanberex.ui.screens.HomeScreen
import app.lanberex.ui.screens.InboxScreen
import app.lanberex.ui.screens.IntroPagerScreen
import app.lanberex.ui.screens.LoginScreen
import app.lanberex.ui.screens.MapScreen
import app.lanberex.ui.screens.ProfileScreen
import app.lanberex.ui.screens.RecordScreen
import app.lanberex.ui.screens.RegisterScreen
import app.lanberex.ui.theme.FwBg
import app.lanberex.ui.theme.FwFg
import app.lanberex.ui.theme.FwMuted

/**
 * Root composable: the auth pre-flow, then the main screens with a native bottom navigation bar.
 */
@Composable
fun LanberexApp(vm: LanberexViewModel = viewModel()) {
    // sub covers the same three overlay conditions that the content when checks first. So whenever
    // an overlay is drawn, back closes it and the bar is hidden.
    val sub = vm.chatUserId != null || vm.profileUsername != null || vm.composing

    // Hardware back: close a full-screen overlay (chat/profile/compose) before anything else.
    BackHandler(enabled = sub) { vm.closeOverlay() }
    // Hardware back on the auth pre-flow returns to the intro splash instead of exiting.
    BackHandler(enabled = vm.authPhase == AuthPhase.Register || vm.authPhase == AuthPhase.Login) {
        vm.goIntro()
    }

    // The early returns keep the main Column and NativeBar from composing at all during auth. Only
    // the App phase falls through.
    when (vm.authPhase) {
        AuthPhase.Intro -> {
            IntroPagerScreen(vm.german, onRegister = { vm.goRegister() }, onLogin = { vm.goLogin() })
            return // full-screen, no bottom bar
        }
        AuthPhase.Register -> {
            RegisterScreen(
                vm.german, vm.authError, onBack = { vm.goIntro() }, onLogin = { vm.goLogin() },
                onSubmit = { d, u, e, p, c, a -> vm.register(d, u, e, p, c, a) },
            )
            return
        }
        AuthPhase.Login -> {
            LoginScreen(
                vm.german, vm.authError, onBack = { vm.goIntro() }, onRegister = { vm.goRegister() },
                onSubmit = { e, p -> vm.login(e, p) },
            )
            return
        }
        else -> Unit // AuthPhase.App — render the main app below
    }

    Column(modifier = Modifier.fillMaxSize().background(FwBg)
        // bottom navigation area respects the gesture/nav bar
        .windowInsetsPadding(WindowInsets.navigationBars)) {
        // weight(1f) gives the content box all the height the bar leaves free. When the bar is
        // hidden, the box takes the whole column.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Branch order sets precedence. composing wins over an open chat, and chat wins over a
            // profile overlay. For example, with both chatUserId and profileUsername set,
            // ChatScreen is shown. Tab screens appear only when no overlay condition holds.
            when {
                vm.composing -> ComposeScreen(vm)
                // The !! reads chatUserId again right after the condition found it non-null. It
                // depends on nothing clearing it between the two reads.
                vm.chatUserId != null -> ChatScreen(vm, vm.chatUserId!!)
                vm.profileUsername != null -> ProfileScreen(vm, vm.profileUsername)
                vm.tab == AppTab.Home -> HomeScreen(vm)
                vm.tab == AppTab.Map -> MapScreen(vm)
                vm.tab == AppTab.Record -> RecordScreen(vm)
                vm.tab == AppTab.Inbox -> InboxScreen(vm)
                // The Profile tab reuses ProfileScreen with null for the name, unlike the overlay
                // branch, which passes profileUsername.
                vm.tab == AppTab.Profile -> ProfileScreen(vm, null)
            }
        }
        // The bar is composed only without an overlay, so overlay screens get the full height
        // above the navigation-bar inset.
        if (!sub) NativeBar(vm)
    }
}

/**
 * Draws five items in a fixed order: Home, Map, Record, Inbox, Profile. Each item is selected when
 * vm.tab equals its tab, and a click calls setAppTab with that tab.
 */
@Composable
private fun NativeBar(vm: LanberexViewModel) {
    // de picks German strings for Map, Inbox and Profile. The Home label and the Record label stay
    // the same in both languages.
    val de = vm.german
    // Zero tonal elevation keeps the container exactly FwBg rather than tinted.
    NavigationBar(modifier = Modifier.height(72.dp), containerColor = FwBg, contentColor = FwFg, tonalElevation = 0.dp) {
        NavItem(vm.tab == AppTab.Home, "Home", Icons.Outlined.Explore) { vm.setAppTab(AppTab.Home) }
        NavItem(vm.tab == AppTab.Map, if (de) "Karte" else "Map", Icons.Outlined.Map) { vm.setAppTab(AppTab.Map) }

        // Record — "Tap to Record" button.
        NavigationBarItem(
            selected = vm.tab == AppTab.Record,
            onClick = { vm.setAppTab(AppTab.Record) },
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_tap_record),
                    contentDescription = if (de) "Aufnehmen" else "Tap to Record",
                    modifier = Modifier.height(44.dp),
                    tint = androidx.compose.ui.graphics.Color.Unspecified,
                )
            },
            label = { Text("Record", fontSize = 11.sp) },
            colors = barColors(),
        )

        NavItem(vm.tab == AppTab.Inbox, if (de) "Nachrichten" else "Messages", Icons.Outlined.ChatBubbleOutline) { vm.setAppTab(AppTab.Inbox) }
        NavItem(vm.tab == AppTab.Profile, if (de) "Profil" else "Profile", Icons.Outlined.Person) { vm.setAppTab(AppTab.Profile) }
    }
}

/**
 * The label doubles as the icon's contentDescription, so the accessible text changes with the
 * language. The RowScope receiver is needed because NavigationBarItem can only be called inside
 * the bar's row.
 */
@Composable
private fun RowScope.NavItem(selected: Boolean, label: String, icon: ImageVector, onClick: () -> Unit) {
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = label) },
        label = { Text(label, fontSize = 11.sp) },
        colors = barColors(),
    )
}

/**
 * The indicator is transparent, so the selected item is marked only by FwFg against the FwMuted of
 * the others. The Record icon keeps its drawable colors through its Unspecified tint.
 */
@Composable
private fun barColors(): NavigationBarItemColors = NavigationBarItemDefaults.colors(
    selectedIconColor = FwFg, selectedTextColor = FwFg, indicatorColor = androidx.compose.ui.graphics.Color.Transparent,
    unselectedIconColor = FwMuted, unselectedTextColor = FwMuted,
)

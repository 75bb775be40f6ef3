package app.lanberex.ui.screens

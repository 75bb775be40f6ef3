package app.lanberex.ui.screens

// Pagina del recorrido.
private data class IntroPage(val kicker: String, val title: String, val body: String, val wash: Long)

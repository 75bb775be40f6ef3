package app.lanberex

/** Twenty minutes in milliseconds. */
private const val TWIN_WINDOW = 20 * 60 * 1000L

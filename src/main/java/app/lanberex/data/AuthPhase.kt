/*
 * Authentication phases, with ordinals in the order Intro, Register, Login, App.
 */
package app.lanberex.data

enum class AuthPhase { Intro, Register, Login, App }

/*
 * Five top-level app sections, with ordinals in declaration order.
 */
package app.lanberex.data

enum class AppTab { Home, Map, Record, Inbox, Profile }

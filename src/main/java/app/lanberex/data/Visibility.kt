/*
 * Three audience levels; declaration order fixes their ordinal values.
 */
package app.lanberex.data

enum class Visibility { Public, Friends, Contacts }

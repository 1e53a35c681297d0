/*
 * Holds an open-source mention's name, with an optional website.
 */
package ch.epfl.physiqueiepfl.models

data class OpenSourceMention(val name: String, val website: String?)

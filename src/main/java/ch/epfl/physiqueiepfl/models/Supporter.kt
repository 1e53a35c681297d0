/*
 * Holds a supporter's name and description, with an optional website.
 */
package ch.epfl.physiqueiepfl.models

data class Supporter(val name: String, val description: String, val website: String?)

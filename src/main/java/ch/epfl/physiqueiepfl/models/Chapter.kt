/*
 * Chapter entry parsed from the content JSON and stored in the Database.
 */
package ch.epfl.physiqueiepfl.models

data class Chapter(val index: Int,
                   val title: String,
                   val imageName: String)

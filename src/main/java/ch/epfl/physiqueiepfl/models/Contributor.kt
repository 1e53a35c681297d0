/*
 * Contributor record whose photo name and website may be null.
 */
package ch.epfl.physiqueiepfl.models

data class Contributor(
        val name: String,
        val photoName: String?,
        val role: String,
        val website: String?)

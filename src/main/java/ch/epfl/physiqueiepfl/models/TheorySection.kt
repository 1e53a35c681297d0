/*
 * Holds one theory section, placed by chapter index and section index.
 */
package ch.epfl.physiqueiepfl.models

data class TheorySection(val chapterIndex: Int, val index: Int, val title: String, val imageName: String, val body: String, val youtubeID: String)

/*
 * Chosen option's index in an answer set; Checker counts 0 as correct.
 */
package ch.epfl.physiqueiepfl.models

data class Answer(val pos: Int)

package ch.epfl.physiqueiepfl.models

/**
 * answerSet order matters: Checker treats position 0 as the correct answer.
 */
data class Exercise(
    val chapterIndex: Int,
    val index: Int,
    val title: String,
    val imageName: String,
    val statement: String,
    val question: String,
    val answerIsLatex: Boolean,
    val answerSet: List<String>,
    val solution: String
    // Note: For quiz/exercise management, the correct answer should always be the first one in the
    // answer set.
)

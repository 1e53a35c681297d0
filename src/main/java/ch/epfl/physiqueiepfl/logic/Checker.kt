package ch.epfl.physiqueiepfl.logic

import ch.epfl.physiqueiepfl.models.Answer

object Checker {
    // Position of the correct answer in the answer set.
    const val CORRECT_ANSWER_POS = 0

    /**
     * NOT_ANSWERED is kept apart from INCORRECT for a null answer.
     */
    enum class Status { CORRECT, INCORRECT, NOT_ANSWERED }

    /** Checks whether the given [answer] is correct.
     * (Note: Since quiz answers are always ordered such that the first answer is the correct one,
     * it is sufficient to look at the given pos.) */
    fun verify(answer: Answer?): Status = when {
        answer == null -> Status.NOT_ANSWERED
        answer.pos == CORRECT_ANSWER_POS -> Status.CORRECT
        else -> Status.INCORRECT
    }

    /* Computes a grade from the numbers of correct and total answers: each correct answer counts
     * +3 and each wrong one -1, scaled so that a perfect score adds 5 points to a base of 1.
     * The result is rounded to the nearest 0.25 point and never goes below 1. */
    fun baremeFederal(correct: Int, total: Int): Float {
        // Float division, e.g. 6 of 10 correct: 5*(18-4)/30+1 = 3.333; total 0 gives NaN.
        val points = (5f*(correct*3 - (total - correct)) / (3*total) + 1)
        // 3.333*4 = 13.33 rounds to 13, giving 3.25; rint sends halves to even.
        return (Math.rint((4f*points).toDouble()).toFloat()/4f).coerceAtLeast(1.0f)
    }
}

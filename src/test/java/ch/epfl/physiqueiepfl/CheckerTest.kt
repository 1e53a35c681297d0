/*
 * Pins Checker's rules: verify maps a null answer to NOT_ANSWERED and only position 0 to CORRECT,
 * and baremeFederal gives quarter-step grades that never fall under 1.
 */
package ch.epfl.physiqueiepfl

import ch.epfl.physiqueiepfl.logic.Checker
import ch.epfl.physiqueiepfl.models.Answer
import org.junit.Assert.assertEquals
import org.junit.Test

class CheckerTest {
    @Test
    fun onlyTheFirstPositionIsCorrect() {
        assertEquals(Checker.Status.NOT_ANSWERED, Checker.verify(null))
        assertEquals(Checker.Status.CORRECT, Checker.verify(Answer(0)))
        assertEquals(Checker.Status.INCORRECT, Checker.verify(Answer(2)))
    }

    @Test
    fun gradeIsRoundedToAQuarterAndNeverBelowOne() {
        assertEquals(6.0f, Checker.baremeFederal(10, 10))
        // 6 of 10 gives 3.25 and 2 of 3 gives 3.75, both multiples of 0.25.
        assertEquals(3.25f, Checker.baremeFederal(6, 10))
        assertEquals(3.75f, Checker.baremeFederal(2, 3))
        assertEquals(1.0f, Checker.baremeFederal(0, 10))
    }
}

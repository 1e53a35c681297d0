/*
 * Drives the exercise screens on a fresh database. A chapter card shows answer progress and opens
 * the list, and the list shows each exercise's status plus a report button once all are answered.
 * The report can reset the chapter. The solver stores the chosen answer, locks the choice, shows
 * the solution and restores that state when reopened. Answers are put straight into Database
 * before views are built, so each test controls what the screens read.
 */
package ch.epfl.physiqueiepfl

import android.content.DialogInterface
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import ch.epfl.physiqueiepfl.logic.Checker
import ch.epfl.physiqueiepfl.models.Answer
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.fragments.ExerciseListFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseSolverFragment
import io.github.kexanie.library.MathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExercisesTest : AppTest() {
    @Before
    fun openExercises() {
        activity.openTab(R.id.navigation_exercises)
    }

    private fun chapterCards() = activity.findViewById<LinearLayout>(R.id.exercises_chapters_list).children

    /**
     * Opens chapter 1's list; idle runs the posted fragment transaction before the cast.
     */
    private fun openList(): ExerciseListFragment {
        chapterCards()[0].performClick()
        idle()
        return activity.shown as ExerciseListFragment
    }

    /**
     * Cast to the support AlertDialog, whose buttons and message the tests click and read.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun chapterCardShowsProgressAndOpensTheList() {
        Database.store(subject, 1, 1, Answer(0))
        Database.store(subject, 1, 2, Answer(1))
        // Switching away and back rebuilds the chapter cards, so they read the answers stored just
        // above.
        activity.openTab(R.id.navigation_notes)
        activity.openTab(R.id.navigation_exercises)
        val card = chapterCards()[0]
        assertEquals("Cinématique", card.findViewById<TextView>(R.id.chapter_title).text.toString())
        // Chapter 1 has 3 exercises and 2 are answered, one of them wrongly, so 2 of 3 gives 66 %.
        // Progress counts answered exercises, not correct ones, and the fraction is cut down
        // rather than rounded.
        assertEquals("66 %", card.findViewById<TextView>(R.id.progress_value).text.toString())
        assertEquals(66, card.findViewById<ProgressBar>(R.id.progress_bar).progress)
        assertEquals("0 %", chapterCards()[1].findViewById<TextView>(R.id.progress_value).text.toString())
        openList()
    }

    @Test
    fun listShowsStatusesAndTheReportOnceAllAreAnswered() {
        Database.store(subject, 1, 1, Answer(0))
        Database.store(subject, 1, 2, Answer(2))
        val list = openList().view!!
        val words = list.findViewById<LinearLayout>(R.id.list).children.map { it.findViewById<TextView>(R.id.status_text).text.toString() }
        // Answer(0) is correct and Answer(2) is not, while exercise 3 has no stored answer.
        assertEquals(listOf(activity.getString(R.string.correct), activity.getString(R.string.incorrect),
                activity.getString(R.string.not_answered)), words)
        val fab = list.findViewById<FloatingActionButton>(R.id.fab_result)
        // The report button stays hidden while any exercise of the chapter is unanswered.
        assertEquals(View.GONE, fab.visibility)

        Database.store(subject, 1, 3, Answer(0))
        (activity.shown as ExerciseListFragment).makeView(1)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        idle()
        val report = latestDialog()
        // The expected text is built from the same string resource: 2 correct of 3, with the grade
        // from baremeFederal(2, 3).
        assertEquals(activity.getString(R.string.result_report, 2, 3, Checker.baremeFederal(2, 3)),
                report.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The report's positive button leads to a further dialog, whose positive button clears the
        // chapter's answers; the checks below confirm the reset reached the database, the button
        // and the rows.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, Database.countUserAnswers(subject, 1))
        assertEquals(View.GONE, fab.visibility)
        assertEquals(activity.getString(R.string.not_answered),
                list.findViewById<LinearLayout>(R.id.list).getChildAt(0).findViewById<TextView>(R.id.status_text).text.toString())
    }

    @Test
    fun solverStoresTheAnswerAndLocksIt() {
        // Opens exercise 1 of chapter 1.
        openList().view!!.findViewById<LinearLayout>(R.id.list).getChildAt(0).performClick()
        idle()
        var solver = activity.shown as ExerciseSolverFragment
        var view = solver.view!!
        assertEquals("Cinématique", view.findViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals("Vitesse moyenne", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Une voiture parcourt 100 m en 5 s.", view.findViewById<MathView>(R.id.mathview).text.toString())
        assertEquals("Quelle est sa vitesse moyenne ?", view.findViewById<MathView>(R.id.question).text.toString())
        val answers = view.findViewById<LinearLayout>(R.id.answer_injector).children
        // Compared as a set, so the test does not depend on the order of the answer rows.
        assertEquals(setOf("20 m/s", "5 m/s", "500 m/s"), answers.map { it.findViewById<MathView>(R.id.answer_mathview).text.toString() }.toSet())
        val fab = view.findViewById<View>(R.id.fab)
        assertEquals(View.GONE, fab.visibility)

        // The row is found by its text. "5 m/s" is at index 1 of the exercise's stored answer set,
        // which is why Answer(1) is saved.
        answers.first { it.findViewById<MathView>(R.id.answer_mathview).text.toString() == "5 m/s" }.performClick()
        assertEquals(Answer(1), Database.loadUserAnswer(subject, 1, 1))
        assertEquals(activity.getString(R.string.incorrect), view.findViewById<TextView>(R.id.drawer_text).text.toString())
        // After one choice every radio is disabled, so the answer cannot be changed.
        assertTrue(answers.none { it.findViewById<RadioButton>(R.id.radio).isEnabled })
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        idle()
        // The solution dialog holds LaTeX between $$ marks, escaped here for Kotlin.
        assertEquals("\$\$v = \\frac{100}{5} = 20\$\$ m/s", latestDialog().findViewById<MathView>(R.id.mathview)!!.text.toString())
        latestDialog().dismiss()

        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        val list = activity.shown as ExerciseListFragment
        assertEquals(activity.getString(R.string.incorrect), list.view!!.findViewById<LinearLayout>(R.id.list).getChildAt(0)
                .findViewById<TextView>(R.id.status_text).text.toString())

        list.view!!.findViewById<LinearLayout>(R.id.list).getChildAt(0).performClick()
        idle()
        solver = activity.shown as ExerciseSolverFragment
        view = solver.view!!
        val reopened = view.findViewById<LinearLayout>(R.id.answer_injector).children
        val checked = reopened.filter { it.findViewById<RadioButton>(R.id.radio).isChecked }
                .map { it.findViewById<MathView>(R.id.answer_mathview).text.toString() }.toSet()
        // On reopening, both the chosen wrong answer and the correct one are checked, and no radio
        // is enabled.
        assertEquals(setOf("20 m/s", "5 m/s"), checked)
        assertFalse(reopened.any { it.findViewById<RadioButton>(R.id.radio).isEnabled })
    }
}

/*
 * Shows one chapter's exercises as cards, each marked by whether its stored answer checks as
 * correct, incorrect or unanswered. The chapter number and an optional exercise to scroll to come
 * from the fragment arguments. onActivityCreated sets the chapter title and calls makeView, which
 * rebuilds the card list, counts correct answers and shows the result button once every exercise
 * has a stored answer. Tapping a card opens the solver for that exercise. The result button opens
 * a report dialog, and its retry path deletes the chapter's answers and calls makeView again.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.logic.Checker
import ch.epfl.physiqueiepfl.models.Exercise
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController

class ExerciseListFragment : ContentFragment() {
    companion object {
        const val CHAPTER_NUMBER_KEY = "CHAPTER_NUMBER_KEY"
        const val SCROLL_TO_KEY = "SCROLL_TO_KEY"
        const val NO_SCROLL = -1
    }

    /**
     * Null only when the fragment has no arguments, because Bundle.getInt gives 0 for a missing
     * key.
     */
    private val chapterNumber: Int? by lazy {
        arguments?.getInt(CHAPTER_NUMBER_KEY)
    }
    /**
     * A stored NO_SCROLL (-1) becomes null, so no card's index can match it later.
     */
    private val scrollTo: Int? by lazy {
        arguments?.getInt(SCROLL_TO_KEY)?.takeIf { it != NO_SCROLL }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?)
            : View? = inflater.inflate(R.layout.fragment_exercise_list, container, false)

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        // Without a chapter number the title and list stay empty.
        chapterNumber?.let {
            val chapter = Database.loadChapter(AppConfig.subject, it)
            view!!.findViewById<TextView>(R.id.title).text = chapter.title
            makeView(it)
        }
    }

    @SuppressLint("RestrictedApi")
    fun makeView(chapterNumber: Int) {
        // The list is cleared first because makeView runs again after a retry; without this the
        // cards would be added twice.
        view!!.findViewById<LinearLayout>(R.id.list).removeAllViews()
        view!!.findViewById<FloatingActionButton>(R.id.fab_result).visibility = View.GONE
        var correctAnswerCount = 0
        // Cards are appended in the order the exercises are visited, and correct answers are
        // tallied at the same time for the report.
        Database.forEachExercise(AppConfig.subject, chapterNumber) {
            val userAnswer = Database.loadUserAnswer(AppConfig.subject, chapterNumber, it.index)
            val status = Checker.verify(userAnswer)
            if (status == Checker.Status.CORRECT) correctAnswerCount += 1
            view!!.findViewById<LinearLayout>(R.id.list).addView(makeExerciseCardItem(it, status))
        }
        val exerciseCount = Database.countExercises(AppConfig.subject, chapterNumber)
        val userAnswerCount = Database.countUserAnswers(AppConfig.subject, chapterNumber)
        // This compares stored answers, not correct ones. With 5 exercises and 5 stored answers
        // the button appears, but with 4 it stays hidden.
        if (exerciseCount == userAnswerCount) {
            view!!.findViewById<FloatingActionButton>(R.id.fab_result).setOnClickListener {
                showReport(exerciseCount, correctAnswerCount, chapterNumber)
            }
            view!!.findViewById<FloatingActionButton>(R.id.fab_result).visibility = View.VISIBLE
        }
    }

    // The list scrolls to the requested exercise only once
    private var notScrolled = true
    /**
     * Builds one card without attaching it; makeView adds it to the list.
     */
    private fun makeExerciseCardItem(exercise: Exercise, status: Checker.Status): View {
        val card = LayoutInflater.from(context)
                .inflate(R.layout.card_exercise_item, view!!.findViewById<LinearLayout>(R.id.list), false)
        card.findViewById<TextView>(R.id.title).text = exercise.title
        // The when covers all three statuses, so each card gets a color and a label.
        val (statusColor, statusTitle) = when (status) {
            Checker.Status.CORRECT -> Pair(R.color.success, R.string.correct)
            Checker.Status.INCORRECT -> Pair(R.color.error, R.string.incorrect)
            Checker.Status.NOT_ANSWERED -> Pair(R.color.info, R.string.not_answered)
        }
        card.findViewById<ImageView>(R.id.status).setColorFilter(ContextCompat.getColor(context!!, statusColor))
        card.findViewById<TextView>(R.id.status_text).text = getString(statusTitle)
        // Uses the chapterNumber field, not makeView's parameter, and does nothing unless the host
        // is an AppCompatActivity.
        card.setOnClickListener {
            chapterNumber?.let { number ->
                (activity as? AppCompatActivity)?.let {
                    displayContent(FragmentController.exerciseSolverFragment(number, exercise.index), it)
                }
            }
        }
        // The scroll is posted so it runs after layout, when card.bottom holds a real position.
        if (scrollTo == exercise.index && notScrolled) {
            view!!.findViewById<LinearLayout>(R.id.list).post {
                view!!.findViewById<ScrollView>(R.id.fragment_exercise_list).smoothScrollTo(0, card.bottom)
                notScrolled = false
            }
        }
        return card
    }

    /**
     * Returns null and shows nothing when the fragment has no context.
     */
    private fun showReport(exerciseCount: Int, correctAnswerCount: Int, chapterNumber: Int) = context?.let { ctx ->
        val title = getString(R.string.result_report, correctAnswerCount, exerciseCount,
                Checker.baremeFederal(correctAnswerCount, exerciseCount))
        AlertDialog.Builder(ctx).apply {
            setTitle("Rapport")
            setMessage(title)
            setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            setPositiveButton(getString(R.string.retry)) { dialog, _ -> dialog.dismiss()
                AlertDialog.Builder(ctx).apply {
                    setTitle(getString(R.string.retry))
                    setMessage(getString(R.string.delete_answers_confirm))
                    setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    // After the answers are deleted, makeView redraws every card as unanswered and
                    // hides the result button again.
                    setPositiveButton(getString(R.string.delete)) { dialog, _ ->
                        Database.deleteAllAnswers(AppConfig.subject, chapterNumber)
                        dialog.dismiss()
                        makeView(chapterNumber)
                    }
                }.create().show()

            }
        }.create().show()
    }

    /**
     * Up always returns to the chapter list.
     */
    override fun upButtonPressedHandler() {
        displayNavigation(FragmentController.exerciseChaptersFragment, activity as AppCompatActivity)
    }

    /**
     * Only the chapter number is saved; the scroll target is not kept.
     */
    override fun saveState(bundle: Bundle) {
        chapterNumber?.let { bundle.putInt(CHAPTER_NUMBER_KEY, it) }
    }

    override fun restoreState(bundle: Bundle) {

    }
}

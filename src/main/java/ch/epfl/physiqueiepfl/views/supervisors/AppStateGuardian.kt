/*
 * Tracks the last content fragment shown and round-trips it through a Bundle.
 * FragmentController.swapFragment updates lastFragment on each swap. saveState stores the
 * fragment's kind as an enum ordinal, plus the fragment's own state. restoreState reads that
 * ordinal and the stored ids back, rebuilds the fragment through FragmentController and shows it
 * via displayContent.
 */
package ch.epfl.physiqueiepfl.views.supervisors

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import ch.epfl.physiqueiepfl.views.fragments.ContentFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseListFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseSolverFragment
import ch.epfl.physiqueiepfl.views.fragments.NoteDisplayFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryReaderFragment

object AppStateGuardian : FragmentUpdater {
    /**
     * Null after swapFragment shows a fragment that is not a ContentFragment.
     */
    private var lastFragment: ContentFragment? = null
    private const val ERR = -1
    private const val LAST_FRAGMENT_ID_KEY = "LAST_FRAGMENT_ID_KEY"

    fun updateLastFragment(fragment: ContentFragment?) {
        lastFragment = fragment
    }

    fun saveState(bundle: Bundle) {
        // Ordinals are stored, so reordering RegisteredIdentifier changes the meaning of bundles
        // already saved.
        bundle.putInt(LAST_FRAGMENT_ID_KEY, when {
            lastFragment is ExerciseListFragment -> RegisteredIdentifier.EXERCISE_LIST_FRAGMENT.ordinal
            lastFragment is ExerciseSolverFragment -> RegisteredIdentifier.EXERCISE_SOLVER_FRAGMENT.ordinal
            lastFragment is TheoryReaderFragment -> RegisteredIdentifier.THEORY_READER_FRAGMENT.ordinal
            lastFragment is NoteDisplayFragment -> RegisteredIdentifier.NOTE_DISPLAY_FRAGMENT.ordinal
            else -> RegisteredIdentifier.NONE.ordinal
        })
        // restoreState rebuilds from the id keys in this same bundle, so the fragment's saveState
        // has to write them.
        lastFragment?.saveState(bundle)
    }

    fun restoreState(bundle: Bundle, ctx: AppCompatActivity) {
        val fragment = bundle.run {
            // A missing key reads as 0, which is NONE's ordinal, so nothing is restored.
            when (getInt(LAST_FRAGMENT_ID_KEY)) {
                RegisteredIdentifier.EXERCISE_LIST_FRAGMENT.ordinal -> {
                    getInt("CHAPTER_NUMBER_KEY", ERR)
                            .takeIf { it != ERR }
                            ?.let { FragmentController.exerciseListFragment(it) }
                }
                RegisteredIdentifier.EXERCISE_SOLVER_FRAGMENT.ordinal -> {
                    val chapterId = getInt("CHAPTER_NUMBER_KEY", ERR)
                    val exerciseId = getInt("EXERCISE_NUMBER_KEY", ERR)

                    // If either id reads -1, nothing is restored.
                    if (chapterId != ERR && exerciseId != ERR) FragmentController.exerciseSolverFragment(chapterId, exerciseId) else null
                }
                RegisteredIdentifier.THEORY_READER_FRAGMENT.ordinal -> {
                    getInt("CHAPTER_NUMBER_KEY", ERR)
                            .takeIf { it != ERR }
                            ?.let { FragmentController.theoryReaderFragment(it) }
                }
                RegisteredIdentifier.NOTE_DISPLAY_FRAGMENT.ordinal -> {
                    // A missing note id passes null on through let, giving a NoteDisplayFragment
                    // with no arguments.
                    getInt("NOTE_ID_KEY", ERR)
                            .takeIf { it != ERR }
                            .let { FragmentController.noteDisplayFragment(it) }
                }
                else -> null
            }
        }

        // The swap inside displayContent records the fragment as lastFragment before its state is
        // restored.
        fragment?.let {
            displayContent(it, ctx)
            it.restoreState(bundle)
        }
    }

    private enum class RegisteredIdentifier {
        NONE,
        EXERCISE_LIST_FRAGMENT,
        EXERCISE_SOLVER_FRAGMENT,
        THEORY_READER_FRAGMENT,
        NOTE_DISPLAY_FRAGMENT
    }
}

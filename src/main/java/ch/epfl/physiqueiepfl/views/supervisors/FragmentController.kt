/*
 * Builds the app's fragments and swaps them into a container view. Navigation fragments are single
 * shared instances. Reader, list, solver and note fragments are created per call, with their ids
 * put in arguments under the same keys AppStateGuardian reads. swapFragment replaces the container
 * contents and keeps AppStateGuardian.lastFragment in step. It pushes ContentFragments onto the
 * back stack, while any other fragment empties it.
 */
package ch.epfl.physiqueiepfl.views.supervisors

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import ch.epfl.physiqueiepfl.views.fragments.ContentFragment
import ch.epfl.physiqueiepfl.views.fragments.EmptyFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseChaptersFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseListFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseSolverFragment
import ch.epfl.physiqueiepfl.views.fragments.NoteDisplayFragment
import ch.epfl.physiqueiepfl.views.fragments.NotesFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryChaptersFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryReaderFragment

object FragmentController {

    /**
     * These are created once with the object and reused by every swap, so their state outlives
     * each display.
     */
    val theoryChaptersFragment = TheoryChaptersFragment()
    val exerciseChaptersFragment = ExerciseChaptersFragment()
    val notesFragment = NotesFragment()
    val emptyFragment = EmptyFragment()

    fun theoryReaderFragment(id: Int) = TheoryReaderFragment().also {
        it.arguments = Bundle().apply {
            putInt("CHAPTER_NUMBER_KEY", id)
        }
    }

    /**
     * scrollTo defaults to NO_SCROLL when no scroll target is given.
     */
    fun exerciseListFragment(id: Int, scrollTo: Int = ExerciseListFragment.NO_SCROLL) =
            ExerciseListFragment().also {
                it.arguments = Bundle().apply {
                    putInt("CHAPTER_NUMBER_KEY", id)
                    putInt("SCROLL_TO_KEY", scrollTo)
                }
            }

    fun exerciseSolverFragment(chapterId: Int, exerciseId: Int) =
            ExerciseSolverFragment().also {
                it.arguments = Bundle().apply {
                    putInt("CHAPTER_NUMBER_KEY", chapterId)
                    putInt("EXERCISE_NUMBER_KEY", exerciseId)
                }
            }

    /**
     * With a null id the fragment gets no arguments at all.
     */
    fun noteDisplayFragment(noteId: Int?): NoteDisplayFragment {
        return NoteDisplayFragment().also {
            if (noteId != null) {
                it.arguments = Bundle().apply {
                    putInt("NOTE_ID_KEY", noteId)
                }
            }
        }
    }

    fun swapFragment(fragment: Fragment, viewId: Int, ctx: AppCompatActivity) {
        val ft = ctx.supportFragmentManager.beginTransaction()
        ft.replace(viewId, fragment)
        if (fragment is ContentFragment) {
            AppStateGuardian.updateLastFragment(fragment)
            // Each content swap can be undone with back, while a non-content swap resets that
            // history.
            ft.addToBackStack(fragment.tag)
        } else {
            AppStateGuardian.updateLastFragment(null)
            ctx.supportFragmentManager.clearBackStack()
        }
        ft.commit()
    }

    private fun FragmentManager.clearBackStack() {
        // popBackStack removes one entry per call, so backStackEntryCount calls empty the stack.
        // The range is empty when the count is 0.
        for (i in 1..backStackEntryCount) {
            popBackStack()
        }
    }
}

/*
 * Checks that recreating MenuActivity, as on a configuration change, restores both the selected
 * tab and the open content screen. It does this for an exercise and for a theory chapter. It uses
 * its own controller because recreate swaps the activity instance, so every read goes through
 * controller.get() afterwards.
 */
package ch.epfl.physiqueiepfl

import android.support.design.widget.BottomNavigationView
import android.widget.LinearLayout
import android.widget.TextView
import ch.epfl.physiqueiepfl.views.fragments.ExerciseSolverFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryReaderFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecreationTest {
    @Test
    fun tabAndContentScreenComeBack() {
        // Starts on an empty database so the installed content decides which titles appear.
        val controller = freshStart()
        controller.get().openTab(R.id.navigation_exercises)
        controller.get().findViewById<LinearLayout>(R.id.exercises_chapters_list).getChildAt(0).performClick()
        idle()
        // Opens the second exercise of chapter 1.
        controller.get().findViewById<LinearLayout>(R.id.list).getChildAt(1).performClick()
        idle()
        // recreate destroys the activity and builds a new one from its saved state; idle runs the
        // restored fragment transactions.
        controller.recreate()
        idle()
        var activity = controller.get()
        assertEquals(R.id.navigation_exercises, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        // The restored solver shows the same exercise.
        assertEquals("Accélération constante", (activity.shown as ExerciseSolverFragment).view!!.findViewById<TextView>(R.id.title).text.toString())

        activity.openTab(R.id.navigation_theory)
        // Opens the second theory chapter, whose title is checked after the next recreate.
        activity.findViewById<LinearLayout>(R.id.theory_chapters_list).getChildAt(1).performClick()
        idle()
        controller.recreate()
        idle()
        activity = controller.get()
        assertEquals(R.id.navigation_theory, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertEquals("Dynamique", (activity.shown as TheoryReaderFragment).view!!.findViewById<TextView>(R.id.chapter_title).text.toString())
        controller.pause().stop().destroy()
    }
}

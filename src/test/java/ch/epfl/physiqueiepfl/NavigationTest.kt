/*
 * Checks which fragments MenuActivity shows for each bottom-navigation tab. On a phone one pane
 * swaps between the chapter and notes fragments. On a sw600dp tablet a navigation pane sits beside
 * a content pane that holds EmptyFragment, whose prompt follows the chosen tab. Each test closes
 * its own controller, since it does not extend AppTest.
 */
package ch.epfl.physiqueiepfl

import android.widget.TextView
import ch.epfl.physiqueiepfl.views.fragments.EmptyFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseChaptersFragment
import ch.epfl.physiqueiepfl.views.fragments.NotesFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryChaptersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @Test
    fun tabsSwapTheirFragments() {
        // startMenu does not reset the database, so this runs on whatever content is already
        // installed.
        val controller = startMenu()
        val activity = controller.get()
        assertTrue(activity.shown is TheoryChaptersFragment)
        activity.openTab(R.id.navigation_exercises)
        assertTrue(activity.shown is ExerciseChaptersFragment)
        activity.openTab(R.id.navigation_notes)
        assertTrue(activity.shown is NotesFragment)
        activity.openTab(R.id.navigation_theory)
        assertTrue(activity.shown is TheoryChaptersFragment)
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletShowsNavigationBesideThePlaceholder() {
        val controller = startMenu()
        val activity = controller.get()
        val manager = activity.supportFragmentManager
        assertTrue(manager.findFragmentById(R.id.nav_fragment) is TheoryChaptersFragment)
        val empty = manager.findFragmentById(R.id.content_fragment)
        assertTrue(empty is EmptyFragment)
        // EmptyFragment's view is a single TextView holding its message.
        assertEquals(activity.getString(R.string.select_chapter_display_theory), (empty!!.view as TextView).text.toString())
        activity.openTab(R.id.navigation_notes)
        assertTrue(manager.findFragmentById(R.id.nav_fragment) is NotesFragment)
        // Opening the notes tab changes the content pane's prompt to the one for notes.
        assertEquals(activity.getString(R.string.select_note), (manager.findFragmentById(R.id.content_fragment)!!.view as TextView).text.toString())
        controller.pause().stop().destroy()
    }
}

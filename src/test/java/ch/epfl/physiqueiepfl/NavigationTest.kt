package ch.epfl.physiqueiepfl

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.widget.TextView
import ch.epfl.physiqueiepfl.views.MenuActivity
import ch.epfl.physiqueiepfl.views.fragments.EmptyFragment
import ch.epfl.physiqueiepfl.views.fragments.ExerciseChaptersFragment
import ch.epfl.physiqueiepfl.views.fragments.NotesFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryChaptersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tabsSwapTheirFragments() {
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val activity = controller.get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is TheoryChaptersFragment)
        navigation.selectedItemId = R.id.navigation_exercises
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is ExerciseChaptersFragment)
        navigation.selectedItemId = R.id.navigation_notes
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is NotesFragment)
        navigation.selectedItemId = R.id.navigation_theory
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment) is TheoryChaptersFragment)
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletShowsNavigationBesideThePlaceholder() {
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val activity = controller.get()
        val manager = activity.supportFragmentManager
        assertTrue(manager.findFragmentById(R.id.nav_fragment) is TheoryChaptersFragment)
        val empty = manager.findFragmentById(R.id.content_fragment)
        assertTrue(empty is EmptyFragment)
        assertEquals(activity.getString(R.string.select_chapter_display_theory), (empty!!.view as TextView).text.toString())
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        assertTrue(manager.findFragmentById(R.id.nav_fragment) is NotesFragment)
        assertEquals(activity.getString(R.string.select_note), (manager.findFragmentById(R.id.content_fragment)!!.view as TextView).text.toString())
        controller.pause().stop().destroy()
    }
}

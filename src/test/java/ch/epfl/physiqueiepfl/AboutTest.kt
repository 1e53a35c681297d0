/*
 * Checks the about screen in one pass on a single activity. The contributor, supporter and
 * software lists must appear in their set order, and a contributor card with a website opens it
 * through a view intent. A card without a website hides its flag and starts nothing, and the up
 * button finishes the activity. Each click is checked against the activity start that immediately
 * follows it.
 */
package ch.epfl.physiqueiepfl

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ch.epfl.physiqueiepfl.views.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun cardsInOrderOpenTheirWebsitesAndUpCloses() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Maps each child card of the given list to the text of the TextView with the given id,
        // using the children extension from the test support.
        fun names(list: Int, name: Int) = about.findViewById<LinearLayout>(list).children.map { it.findViewById<TextView>(name).text.toString() }
        assertEquals(listOf("Marc Lenoir", "Paul Favre", "Luc Perrin", "Hugo Meyer"), names(R.id.about_person_list, R.id.contributor_name))
        assertEquals(listOf("Programme Enable"), names(R.id.about_support_list, R.id.supporter_name))
        assertEquals("Kotlin", names(R.id.about_software_list, R.id.software_name).first())
        // Only the first software entry is pinned by name; the rest are checked by count alone.
        assertEquals(9, names(R.id.about_software_list, R.id.software_name).size)

        val people = about.findViewById<LinearLayout>(R.id.about_person_list)
        people.getChildAt(1).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so the null read further
        // down can only come from the last click.
        val opened = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://www.paulfavre.example/", opened.dataString)
        // The fourth contributor has no website, and its hidden flag shows that.
        assertEquals(View.GONE, people.getChildAt(3).findViewById<View>(R.id.contributor_website_flag).visibility)
        people.getChildAt(3).performClick()
        assertNull(shadowOf(about).nextStartedActivity)

        assertFalse(about.isFinishing)
        // android.R.id.home is the action bar's up button.
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }
}

/*
 * Checks content installation in ContentManager. A first start on an empty database installs the
 * chapters, theory sections and exercises behind a progress dialog, and a second start leaves
 * edited data untouched. Content that fails to load goes to the error callback with the progress
 * text and marks nothing installed. Database.load(subject) is the installed flag both tests read.
 */
package ch.epfl.physiqueiepfl

import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.res.AssetManager
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.config.ContentManager
import ch.epfl.physiqueiepfl.models.Chapter
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.fragments.TheoryChaptersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val subject = AppConfig.subject

    @Test
    fun firstStartInstallsTheContentAndASecondInstallsNothing() {
        // The empty database makes this start install the content; by the time setup returns the
        // progress dialog is closed.
        val first = freshStart()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertFalse(dialog.isShowing)
        assertEquals(true, Database.load(subject))
        val titles = mutableListOf<String>()
        Database.forEachChapter(subject) { titles += it.title }
        assertEquals(listOf("Cinématique", "Dynamique"), titles)
        // Chapter 1 has 3 theory sections and chapter 2 has 1; forEachTheorySection is counted by
        // hand.
        assertEquals(listOf(3, 1), listOf(1, 2).map { chapter -> var n = 0; Database.forEachTheorySection(subject, chapter) { n++ }; n })
        assertEquals(listOf(3, 2), listOf(1, 2).map { Database.countExercises(subject, it) })
        assertEquals(listOf("20 m/s", "5 m/s", "500 m/s"), Database.loadExercise(subject, 1, 1).answerSet)
        assertTrue(first.get().shown is TheoryChaptersFragment)
        first.pause().stop().destroy()

        // Changing a chapter title and then starting again without a reset shows whether the
        // content gets reinstalled.
        Database.store(subject, Chapter(1, "Changé", ""))
        val second = startMenu()
        // Only the first start's progress dialog was ever shown, so the second start did not
        // install anything.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The edited title survives, so the installed content was not overwritten.
        assertEquals("Changé", Database.loadChapter(subject, 1).title)
        second.pause().stop().destroy()
    }

    @Test
    fun brokenContentReachesOnErrorAndInstallsNothing() {
        // Resets and sets up the database without starting the app, so ContentManager is called
        // directly.
        resetDatabase()
        Database.setup(RuntimeEnvironment.getApplication())
        // Every asset read throws, so loading the content cannot succeed.
        val broken = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getAssets(): AssetManager = throw IOException("no content")
        }
        var done = false
        var failedWith: String? = null
        // The callbacks give the progress text, report success, and report failure with the
        // progress text as second argument.
        ContentManager.checkContent(broken, subject, { "progress" }, { done = true }, { _, p -> failedWith = p })
        assertFalse(done)
        assertEquals("progress", failedWith)
        // After the failure the subject is still not marked installed.
        assertEquals(false, Database.load(subject))
    }
}

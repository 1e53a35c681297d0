/*
 * Drives the theory screens. Chapter cards open the reader, showing a spinner while it loads, and
 * the menu opens the about screen. The reader lists each section's title followed by its non-empty
 * elements. The embedded video moves to FullscreenYoutubeActivity and back carrying its playback
 * second and state. Results are handed between activities with Robolectric's receiveResult, since
 * the test builds the fullscreen activity itself.
 */
package ch.epfl.physiqueiepfl

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import ch.epfl.physiqueiepfl.views.AboutActivity
import ch.epfl.physiqueiepfl.views.FullscreenYoutubeActivity
import ch.epfl.physiqueiepfl.views.fragments.TheoryChaptersFragment
import ch.epfl.physiqueiepfl.views.fragments.TheoryReaderFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import io.github.kexanie.library.MathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TheoryTest : AppTest() {
    private fun chapterCards() = activity.findViewById<LinearLayout>(R.id.theory_chapters_list).children

    private fun openReader(): TheoryReaderFragment {
        chapterCards()[0].performClick()
        idle()
        return activity.shown as TheoryReaderFragment
    }

    /**
     * The player's single child is a Button, the fullscreen toggle; single() fails if there is any
     * other child.
     */
    private fun tapFullScreenButton(player: YouTubePlayerView) = (player.children.single() as Button).performClick()

    @Test
    fun chapterCardsOpenTheReaderAndTheMenuOpensAbout() {
        assertTrue(activity.shown is TheoryChaptersFragment)
        assertEquals(listOf("Cinématique", "Dynamique"), chapterCards().map { it.findViewById<TextView>(R.id.chapter_title).text.toString() })
        val spinner = chapterCards()[0].findViewById<ProgressBar>(R.id.loading_spinner)
        chapterCards()[0].performClick()
        // The spinner shows before idle runs the posted transaction and is hidden once the reader
        // is shown.
        assertEquals(View.VISIBLE, spinner.visibility)
        idle()
        assertTrue(activity.shown is TheoryReaderFragment)
        assertEquals(View.INVISIBLE, spinner.visibility)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertTrue(activity.shown is TheoryChaptersFragment)
        // The about item's menu id is the ordinal of its MenuItems entry.
        shadowOf(activity).clickMenuItem(TheoryChaptersFragment.MenuItems.ABOUT.ordinal)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun readerShowsTheSectionsInOrderWithTheirNonEmptyElements() {
        val view = openReader().view!!
        assertEquals("Cinématique", view.findViewById<TextView>(R.id.chapter_title).text.toString())
        val sections = view.findViewById<LinearLayout>(R.id.theory_sections_list).children
                .map { (it.findViewById<LinearLayout>(R.id.injector)).children }
        assertEquals(listOf("Position et vitesse", "Accélération", "Chute libre"), sections.map { (it[0] as TextView).text.toString() })
        // Empty elements are left out, so sections 1 to 3 show 1, 2 and 2 elements after their
        // titles.
        assertEquals(listOf(2, 3, 3), sections.map { it.size })
        assertTrue((sections[0][1] as MathView).text.startsWith("La vitesse est la dérivée"))
        // Elements are shown by type: text in a MathView, an image in an ImageView, a video in a
        // YouTubePlayerView.
        assertTrue(sections[1][2] is ImageView)
        assertTrue(sections[2][2] is YouTubePlayerView)
    }

    @Test
    fun videoGoesFullScreenAndBackAtTheTrackedSecond() {
        val reader = openReader()
        val player = reader.view!!.findViewById<YouTubePlayerView>(R.id.youtube)
        tapFullScreenButton(player)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("Xc4xYacTu-E", request.intent.getStringExtra(FullscreenYoutubeActivity.VIDEO_ID_KEY))
        // The video has not played yet, so fullscreen starts at second 0.
        assertEquals(0f, request.intent.getFloatExtra(FullscreenYoutubeActivity.VIDEO_TIME, -1f))

        val fullscreen = Robolectric.buildActivity(FullscreenYoutubeActivity::class.java,
                FullscreenYoutubeActivity.newIntent(activity, "Xc4xYacTu-E", 42f)).setup()
        idle()
        tapFullScreenButton(fullscreen.get().findViewById(R.id.fullscreen_youtube))
        // Leaving fullscreen finishes with the second reached, 42, and the PLAYING state.
        assertTrue(fullscreen.get().isFinishing)
        val result = shadowOf(fullscreen.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(42f, result.resultIntent.getFloatExtra(FullscreenYoutubeActivity.VIDEO_TIME_RESULT, -1f))
        assertEquals(PlayerConstants.PlayerState.PLAYING.ordinal, result.resultIntent.getIntExtra(FullscreenYoutubeActivity.VIDEO_STATE_RESULT, -1))

        // A copy of the result intent is delivered, and the reader records it in
        // playerInFullscreen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent(result.resultIntent))
        idle()
        assertEquals("Xc4xYacTu-E", reader.playerInFullscreen!!.videoId)
        assertEquals(42f, reader.playerInFullscreen!!.second)
        assertEquals(PlayerConstants.PlayerState.PLAYING, reader.playerInFullscreen!!.state)
        tapFullScreenButton(player)
        // The next fullscreen request starts at 42 s, the second carried back.
        assertEquals(42f, shadowOf(activity).nextStartedActivityForResult.intent.getFloatExtra(FullscreenYoutubeActivity.VIDEO_TIME, -1f))
    }
}

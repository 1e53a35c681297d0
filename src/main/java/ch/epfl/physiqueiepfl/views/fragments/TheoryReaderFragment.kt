/*
 * Shows one theory chapter of the configured subject. It loads the chapter and its sections from
 * Database and stacks one built view per section under the chapter image and title. Embedded
 * YouTube players hand playback off to FullscreenYoutubeActivity when they enter fullscreen. The
 * player and its view are kept in two fields, so that onActivityResult can later seek, resume and
 * scroll back to that player. saveState writes the chapter number under the same key the fragment
 * arguments use.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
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
import ch.epfl.physiqueiepfl.models.ImageCenterCrop
import ch.epfl.physiqueiepfl.models.ImageFadeIn
import ch.epfl.physiqueiepfl.models.ImageFitCenter
import ch.epfl.physiqueiepfl.models.TheorySection
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.FullscreenYoutubeActivity
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker

import io.github.kexanie.library.MathView

class TheoryReaderFragment : ContentFragment() {
    enum class IntentCodes {
        REQUEST_FULLSCREEN_BACK_TIME
    }

    /**
     * Read once, on first access. It is null only when the fragment has no arguments; with
     * arguments but no such key, Bundle.getInt yields 0.
     */
    private val chapterNumber : Int? by lazy {
        arguments?.getInt(CHAPTER_NUMBER_KEY)
    }

    /**
     * Set when a player enters fullscreen and read back in onActivityResult. Only the most recent
     * player is remembered, so entering fullscreen from another section overwrites both fields.
     */
    var playerInFullscreen: YouTubePlayer? = null
    var viewOfPlayerInFullscreen: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_theory_reader, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no chapter number, no content is built and the loading spinners are left untouched.
        chapterNumber?.let { chapterNumber ->
            // Fetch the chapter
            val chapter =  Database.loadChapter(AppConfig.subject, chapterNumber)

            // Setup the chapter image and title
            val chapterImage = ImageProvider.getImage(context!!, chapter.imageName)
            // view is non-null here because onActivityCreated runs after onCreateView has returned
            // the inflated layout.
            val chapterImageView = view!!.findViewById<ImageView>(R.id.chapter_image)
            ImageLoader.display(chapterImage, chapterImageView, listOf(ImageCenterCrop(), ImageFadeIn()), context!!)
            view!!.findViewById<TextView>(R.id.chapter_title).text = chapter.title

            // For each theory section of the chapter, generate an appropriate view and display it.
            Database.forEachTheorySection(AppConfig.subject, chapterNumber) { section ->
                val sectionView = makeSectionView(section)
                view!!.findViewById<LinearLayout>(R.id.theory_sections_list).addView(sectionView)
            }

            // Runs after the forEachTheorySection call has returned, so the chapter list's
            // spinners are cleared once the sections have been handed to the list.
            FragmentController.theoryChaptersFragment.clearLoadingSpinners()
        }
    }

    override fun upButtonPressedHandler() {
        // The up button leads back to the chapter list fragment.
        displayNavigation(FragmentController.theoryChaptersFragment, activity as AppCompatActivity)
    }

    /**
     * Adds title, math body, image and video in that fixed order, each only when its field is a
     * non-empty string. A section with all four empty yields an empty container. Inflating with
     * attachToRoot true returns the injector rather than the new child. Each lookup therefore
     * searches the whole section, which stays unambiguous because each element kind appears at
     * most once.
     */
    private fun makeSectionView(section: TheorySection): View {
        // The list is passed only to supply layout params; attachToRoot is false because the
        // caller adds the view itself.
        val sectionView = LayoutInflater.from(context).inflate(R.layout.content_injector, view!!.findViewById<LinearLayout>(R.id.theory_sections_list), false) as LinearLayout

        if(section.title != "") {
            val titleView = LayoutInflater.from(context).inflate(R.layout.element_title, sectionView.findViewById(R.id.injector), true)
            titleView.findViewById<TextView>(R.id.title).text = section.title
        }

        if(section.body != "") {
            val mathView = LayoutInflater.from(context).inflate(R.layout.element_mathview, sectionView.findViewById(R.id.injector), true)
            mathView.findViewById<MathView>(R.id.mathview).text = section.body
        }

        if(section.imageName != "") {
            val imageView = LayoutInflater.from(context).inflate(R.layout.element_image, sectionView.findViewById(R.id.injector), true)
            val image =
                ImageProvider.getImage(context!!, section.imageName)
            ImageLoader.display(image, imageView.findViewById(R.id.image), listOf(ImageFitCenter()), context!!)
        }

        if (section.youtubeID != "") {
            val youtubeView = LayoutInflater.from(context).inflate(R.layout.element_youtube,
                                                                   sectionView.findViewById(R.id.injector),
                                                                   true)
            // Registers the player view as a lifecycle observer of this fragment, so it receives
            // the fragment's lifecycle events.
            lifecycle.addObserver(youtubeView.findViewById<YouTubePlayerView>(R.id.youtube))
            youtubeView.findViewById<YouTubePlayerView>(R.id.youtube).initialize(object : YouTubePlayerInitListener {
                override fun onInitSuccess(initializedPlayer: YouTubePlayer) {
                    initializedPlayer.addListener(object : AbstractYouTubePlayerListener() {
                        override fun onReady() {
                            val youTubePlayerView =youtubeView.findViewById<YouTubePlayerView>(R.id.youtube)
                            // Cueing loads the video at 0 seconds without starting playback.
                            initializedPlayer.cueVideo(section.youtubeID, 0f)

                            // We keep track of the time while watching a video
                            val youTubePlayerTracker = YouTubePlayerTracker()
                            // The tracker keeps the current playback second, which is read when
                            // fullscreen is entered.
                            initializedPlayer.addListener(youTubePlayerTracker)

                            youTubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
                                // Rather than enlarging inline, the position is handed to a
                                // separate activity. For example, at 42.5 s the activity is
                                // started at 42.5 s, and the inline player is immediately taken
                                // out of fullscreen so the reader layout stays unchanged.
                                override fun onYouTubePlayerEnterFullScreen() {
                                    // Continue the video in FullscreenYoutubeActivity from the current second
                                    val targetTime = youTubePlayerTracker.currentSecond
                                    this@TheoryReaderFragment.playerInFullscreen = initializedPlayer
                                    val intent = FullscreenYoutubeActivity.newIntent(
                                        context, section.youtubeID, targetTime)
                                    this@TheoryReaderFragment.viewOfPlayerInFullscreen = youtubeView.findViewById(R.id.youtube)
                                    // The enum ordinal (0) serves as request code;
                                    // onActivityResult compares against the same ordinal.
                                    this@TheoryReaderFragment.startActivityForResult(intent, IntentCodes.REQUEST_FULLSCREEN_BACK_TIME.ordinal)
                                    youTubePlayerView.exitFullScreen()
                                }
                                override fun onYouTubePlayerExitFullScreen() {}
                            })
                        }
                    })
                }
            }, true)
        }

        return sectionView
    }


    companion object {
        const val CHAPTER_NUMBER_KEY = "CHAPTER_NUMBER_KEY"
    }

    override fun saveState(bundle: Bundle) {
        // Nothing is written when the chapter number is null.
        chapterNumber?.let { bundle.putInt(CHAPTER_NUMBER_KEY, it) }
    }

    override fun restoreState(bundle: Bundle) {}

    /**
     * Restores the time and state of the video watched in FullscreenYoutubeActivity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results or other request codes leave the inline player exactly as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentCodes.REQUEST_FULLSCREEN_BACK_TIME.ordinal) {

            // Seek the playerInFullscreen to the correct time
            data?.extras?.getFloat("VIDEO_TIME_RESULT")?.let { videoTime ->
                playerInFullscreen?.seekTo(videoTime)
            }

            // Resume playerInFullscreen if needed
            data?.extras?.getInt("VIDEO_STATE_RESULT")?.let { videoState ->
                if (videoState == PlayerConstants.PlayerState.PLAYING.ordinal) {
                    playerInFullscreen?.play()
                }
            }

            // Scroll down until the bottom of the playerInFullscreen that was used, measured in the
            // scroll content, meets the bottom of the screen
            view!!.findViewById<ScrollView>(R.id.fragment_theory_reader)
                ?.post {
                    // Running inside post delays this until after the pending layout pass, so the
                    // heights read here are current.
                    val scrollView = view!!.findViewById<ScrollView>(R.id.fragment_theory_reader)
                    val playerBounds = Rect()
                    // The rect starts at (0,0) with its bottom set to the player's height, and the
                    // offset call moves it into the scroll content's coordinates. For example, a
                    // player whose top is at 1200 with height 400 ends at 1600. If no player was
                    // recorded, bottom stays 0.
                    viewOfPlayerInFullscreen?.let { scrollView.offsetDescendantRectToMyCoords(it, playerBounds.apply { bottom = it.height }) }
                    // Continuing the example, a 1000-pixel-high scroll view scrolls to 600,
                    // putting the player's bottom edge at the screen's bottom. A negative target
                    // is clamped to the top by ScrollView.
                    scrollView.smoothScrollTo(0, playerBounds.bottom - scrollView.height)
                }
        }
    }

}

/*
 * Shows one YouTube video fullscreen in immersive mode and reports back where playback stopped.
 * The video id and start time come lazily from the launch intent. The player is wired only when an
 * id is present: once initialized and ready, it loads the video at that time and attaches a
 * tracker. Both the back button and the player's own exit-fullscreen control end in terminate,
 * which packs the tracker's second and state into the result before finishing.
 */
package ch.epfl.physiqueiepfl.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import ch.epfl.physiqueiepfl.R
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker

/**
 * Fullscreen activity playing a youtube video.
 * The id of the video and the time position at which to start it are passed in the intent
 * built by newIntent(context, videoId, time).
 * Start it with startActivityForResult: on exit the result is RESULT_OK and carries
 * the current time (VIDEO_TIME_RESULT) and the ordinal of the player state (VIDEO_STATE_RESULT).
 */
class FullscreenYoutubeActivity : AppCompatActivity() {

    companion object {
        const val VIDEO_ID_KEY = "VIDEO_ID_KEY"
        const val VIDEO_TIME = "VIDEO_TIME"
        const val VIDEO_TIME_RESULT = "VIDEO_TIME_RESULT"
        const val VIDEO_STATE_RESULT = "VIDEO_STATE_RESULT"

        fun newIntent(context: Context?, videoId: String, time: Float): Intent {
            val intent = Intent(context, FullscreenYoutubeActivity::class.java)
            intent.putExtra(VIDEO_ID_KEY, videoId)
            intent.putExtra(VIDEO_TIME, time)
            return intent
        }
    }

    /**
     * Lazy so the intent is read only once the activity is attached; null when the intent has no
     * extras or no id under the key.
     */
    private val videoID: String? by lazy {
        intent.extras?.getString(VIDEO_ID_KEY)
    }

    /**
     * Null only when there are no extras at all; if extras exist without the key, getFloat yields
     * 0f.
     */
    private val time: Float? by lazy {
        intent.extras?.getFloat(VIDEO_TIME)
    }

    /**
     * Stays null until the player reports onReady, so terminate must cope with a missing tracker.
     */
    var videoTracker: YouTubePlayerTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_youtube)
        supportActionBar?.hide()



        findViewById<YouTubePlayerView>(R.id.fullscreen_youtube).systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE

        // A local copy is needed because a delegated property cannot be smart cast, and the
        // listeners below need a non-null String. Without an id the screen stays with an
        // uninitialized player.
        val videoID = videoID
        if (videoID != null) {
            // Registering the view as a lifecycle observer lets it follow this activity's
            // lifecycle events.
            lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.fullscreen_youtube))

            findViewById<YouTubePlayerView>(R.id.fullscreen_youtube).enterFullScreen()
            findViewById<YouTubePlayerView>(R.id.fullscreen_youtube).addFullScreenListener(object : YouTubePlayerFullScreenListener{
                override fun onYouTubePlayerEnterFullScreen() {}
                // Leaving fullscreen from the player's controls closes the activity with the same
                // result as back.
                override fun onYouTubePlayerExitFullScreen() {
                    terminate()
                }
            })

            findViewById<YouTubePlayerView>(R.id.fullscreen_youtube).initialize(object : YouTubePlayerInitListener {
                override fun onInitSuccess(initializedPlayer: YouTubePlayer) {
                    initializedPlayer.addListener(object : AbstractYouTubePlayerListener(){
                        override fun onReady() {
                            // A missing time starts the video from 0 seconds.
                            initializedPlayer.loadVideo(videoID, time ?: 0f)
                            // The tracker is created only here, after the player is ready, and
                            // listens from this load onward.
                            videoTracker = YouTubePlayerTracker()
                            initializedPlayer.addListener(videoTracker!!)
                        }
                    })
                }
            }, true)
        }
    }

    override fun onBackPressed() {
        // the result has to be set before super finishes the activity
        terminate()
        super.onBackPressed()
    }

    private fun terminate () {
        val intent = Intent()
        // Example: back pressed before onReady gives 0F seconds and the ordinal of PAUSED.
        intent.putExtra(VIDEO_TIME_RESULT, videoTracker?.currentSecond ?: 0F)
        intent.putExtra(VIDEO_STATE_RESULT, (videoTracker?.state
                ?: PlayerConstants.PlayerState.PAUSED).ordinal)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

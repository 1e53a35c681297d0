package ch.epfl.physiqueiepfl.views

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.models.ImageFitCenter
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

/**
 * An example full-screen activity that shows and hides the system UI (status bar and
 * navigation/system bar) with user interaction.
 */
class FullscreenImageActivity : AppCompatActivity() {
    /**
     * getInt returns 0 when extras exist but lack the key, so this is null only when the intent
     * carries no extras at all.
     */
    private val noteID by lazy { intent.extras?.getInt(NOTE_ID_KEY) }
    private val photoName by lazy { intent.extras?.getString(PHOTO_NAME_KEY) }

    /**
     * One handler carries all three runnables so that each show or hide can cancel the pending
     * opposite step.
     */
    private val mHideHandler = Handler()
    private val mHidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        findViewById<ImageView>(R.id.fullscreen_content).systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    private val mShowPart2Runnable = Runnable {
        // Delayed display of UI elements
        supportActionBar?.show()
    }
    private var mVisible: Boolean = false
    private val mHideRunnable = Runnable { hide() }

    private enum class MenuItems {
        DELETE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_image)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Bars start shown; onPostCreate hides them 100 ms later, and taps on the image toggle
        // from there.
        mVisible = true

        // Set up the user interaction to manually show or hide the system UI.
        findViewById<ImageView>(R.id.fullscreen_content).setOnClickListener {
            toggle()
        }

        // Without a photo name the image view stays empty, but the screen still opens and toggles.
        photoName?.let {
            val img = ImageProvider.getImage(this, it)
            val imageView = (findViewById<ImageView>(R.id.fullscreen_content))
            ImageLoader.display(img, imageView, listOf(ImageFitCenter()), this)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been created.
        delayedHide(100)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The enum ordinal, 0 for DELETE, serves as the menu item id and is matched the same way
        // in onOptionsItemSelected.
        menu?.add(Menu.NONE, MenuItems.DELETE.ordinal, Menu.NONE, getString(R.string.delete))
                ?.setIcon(R.drawable.ic_delete_white_24dp)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == R.id.home
                || id == R.id.homeAsUp
                || id == R.id.up
                || id == android.R.id.home) {
            finish()
            return true
        } else if (id == MenuItems.DELETE.ordinal) {
            deleteImageAndTerminate()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        // Hide UI first
        supportActionBar?.hide()
        mVisible = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        // A pending show step is cancelled first, otherwise it could bring the action bar back 300
        // ms later over a hidden screen.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Clears the fullscreen and hide flags but keeps the two layout flags, so the image keeps its
     * position as the bars return. The action bar follows 300 ms later unless a hide cancels it.
     */
    private fun show() {
        // Show the system bar
        findViewById<ImageView>(R.id.fullscreen_content).systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        mVisible = true

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable)
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in [delayMillis], canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    /**
     * Asks for confirmation first. On delete, the image file is removed, then the note is
     * reloaded, passed through withoutImage(name) and stored, and notesFragment is notified. Only
     * when a note id is present does the screen finish with RESULT_OK and the image name.
     */
    private fun deleteImageAndTerminate() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.delete_this_image))
        builder.setMessage(getString(R.string.delete_this_image_confirm))
        builder.setPositiveButton(R.string.delete, { di, _ ->
            photoName?.let { name ->
                ImageProvider.deleteImage(this, name)
                noteID?.let {
                    val note = Database.loadUserNote(AppConfig.subject, it).withoutImage(name)
                    Database.store(AppConfig.subject, note)
                    FragmentController.notesFragment.notifyDataSetChanged()

                    val intent = Intent()
                    intent.putExtra(PHOTO_NAME_RESULT, name)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            di.dismiss()
        })

        builder.setNegativeButton(R.string.cancel, { di, _ ->
            di.dismiss()
        })
        builder.show()
    }

    companion object {
        /**
         * Whether or not the system UI should be auto-hidden after
         * [AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private const val AUTO_HIDE = true

        /**
         * If [AUTO_HIDE] is set, the number of milliseconds to wait after
         * user interaction before hiding the system UI.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Delay between UI widget updates and a change of the status and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300

        private const val NOTE_ID_KEY = "NOTE_ID_KEY"
        private const val PHOTO_NAME_KEY = "PHOTO_NAME_KEY"
        const val PHOTO_NAME_RESULT = "PHOTO_NAME_RESULT"

        /**
         * This is the only way to fill the private extra keys. The caller reads PHOTO_NAME_RESULT
         * from the result to learn which image was deleted.
         */
        fun newIntent(context: Context?, noteId: Int, photoName: String): Intent {
            return Intent(context, FullscreenImageActivity::class.java).apply {
                putExtra(NOTE_ID_KEY, noteId)
                putExtra(PHOTO_NAME_KEY, photoName)
            }
        }
    }
}

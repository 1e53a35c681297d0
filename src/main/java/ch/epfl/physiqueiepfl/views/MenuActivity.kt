/*
 * Hosts the theory, exercises and notes sections behind a bottom navigation bar, each shown
 * through displayNavigation with its own placeholder text. On creation it sets up the database and
 * runs a content check that shows a progress dialog while installing. It then wires the bar and
 * opens the theory section. Across recreation it saves the selected bar item and AppStateGuardian
 * state. On restore it replays the item's action, then hands the bundle back to AppStateGuardian.
 */
package ch.epfl.physiqueiepfl.views

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.config.ContentManager
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.supervisors.AppStateGuardian
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.FragmentUpdater

/**
 * Menu Activity is the screen where the 3 fragments of theory, exercises, notes are accessed
 */
class MenuActivity : AppCompatActivity(), FragmentUpdater {

    /**
     * Lazy because string resources can only be read once the activity has a context, not at
     * construction.
     */
    private val theoryPlaceholder : String by lazy { getString(R.string.select_chapter_display_theory)}
    private val exercisesPlaceholder : String by lazy { getString(R.string.select_chapter_display_exercises)}
    private val notesPlaceholder: String by lazy { getString(R.string.select_note)}

    private val mOnNavigationItemSelectedListener =
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    return menuItemAction(item.itemId)
                }
            }

    /**
     * True tells the bar to mark the item selected. An unknown id returns false and displays
     * nothing.
     */
    private fun menuItemAction(itemId : Int) : Boolean {
        return when (itemId) {
            R.id.navigation_theory -> {
                displayNavigation(FragmentController.theoryChaptersFragment, this, theoryPlaceholder)
                true
            }
            R.id.navigation_exercises -> {
                displayNavigation(FragmentController.exerciseChaptersFragment, this, exercisesPlaceholder)
                true
            }
            R.id.navigation_notes -> {
                displayNavigation(FragmentController.notesFragment, this, notesPlaceholder)
                true
            } else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        //setup database
        Database.setup(this)

        // The dialog created in beforeInstall is what afterInstall and onError receive. On error
        // it is not dismissed, so it stays on screen showing the failure message.
        ContentManager.checkContent(this, AppConfig.subject,

                beforeInstall = {
                    ProgressDialog.show(this,
                            getString(R.string.installing),
                            getString(R.string.installing_content))
                },
                afterInstall = { progressDialog ->
                    progressDialog.dismiss()
                },
                onError = { e, progressDialog ->
                    progressDialog.setMessage(getString(R.string.oops_something_went_wrong))
                    Log.e("MenuActivity", "ContentManager threw : ${e}")
                }
        )

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // Runs on every creation, including recreation, before any saved item is restored.
        displayNavigation(FragmentController.theoryChaptersFragment, this, theoryPlaceholder)
    }

    /**
     * Bundle key under which the selected bar item id survives recreation.
     */
    private val STATE_MENU_ITEM_ID_KEY = "STATE_MENU_ITEM_ID_KEY"

    override fun onSaveInstanceState( outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // A null bundle skips both the item id and the guardian state.
        outState?.putInt(STATE_MENU_ITEM_ID_KEY, findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        outState?.let { AppStateGuardian.saveState(it) }
    }

    override fun onRestoreInstanceState( savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if(savedInstanceState != null){
            // If the key is absent getInt returns 0, which matches no menu id, so no section is
            // redisplayed.
            menuItemAction(savedInstanceState.getInt(STATE_MENU_ITEM_ID_KEY))
            // Runs after the saved section has been redisplayed by the line above.
            AppStateGuardian.restoreState(savedInstanceState, this)
        }
    }
}

/*
 * Abstract base for content screens that manages the action bar's up arrow on devices that are not
 * tablets. The arrow is shown when the options menu is built and on resume, and hidden on pause.
 * Pressing it pops up to two back-stack entries, calls the subclass's upButtonPressedHandler, then
 * hides the arrow again.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.views.supervisors.FragmentUpdater

abstract class ContentFragment : Fragment(), FragmentUpdater {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        displayHomeAsUpEnabled()
    }

    fun displayHomeAsUpEnabled() {
        val act = activity
        // On tablets, or when the host is not an AppCompatActivity, the arrow is left unchanged.
        if (act is AppCompatActivity && !FragmentUpdater.isTablet(act)) {
            act.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val act = activity
        if (act is AppCompatActivity && !FragmentUpdater.isTablet(act)) {
            val id = item?.itemId
            if (id == R.id.home || id == R.id.homeAsUp || id == R.id.up
                    || id == android.R.id.home) {
                // Pop up to the last 2 fragments from the back stack
                fragmentManager?.run {
                    // Math.min caps the pops at the entries present: with one entry it pops once,
                    // and with none it pops nothing.
                    for (i in 0 until Math.min(2, backStackEntryCount)) {
                        popBackStack()
                    }
                }

                upButtonPressedHandler()
                act.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                // Returning true marks the press as handled, so the superclass is not consulted.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    abstract fun saveState(bundle: Bundle)
    abstract fun restoreState(bundle: Bundle)

    override fun onPause() {
        super.onPause()
        val act = activity
        if (act is AppCompatActivity) {
            // The arrow is hidden here even on tablets, so the next screen starts without it until
            // it shows it itself.
            act.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        displayHomeAsUpEnabled()
    }

    abstract fun upButtonPressedHandler()
}

/*
 * Picks target containers by screen size: tablets use separate navigation and content panes, and
 * phones use one fragment container. Every placement goes through FragmentController.swapFragment.
 */
package ch.epfl.physiqueiepfl.views.supervisors

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import ch.epfl.physiqueiepfl.R

interface FragmentUpdater {
    companion object {
        /**
         * Read from a boolean resource, so the answer follows the device configuration.
         */
        fun isTablet(ctx: Context): Boolean = ctx.resources.getBoolean(R.bool.isTablet)
    }

    fun displayContent(fragment: Fragment, ctx: AppCompatActivity) =
            if (isTablet(ctx)) FragmentController.swapFragment(fragment, R.id.content_fragment, ctx)
            else FragmentController.swapFragment(fragment, R.id.fragment, ctx)

    fun displayNavigation(fragment: Fragment, ctx: AppCompatActivity) =
            if (isTablet(ctx)) {
                // Blanks the content pane so old content does not stay beside the new navigation.
                FragmentController.swapFragment(FragmentController.emptyFragment, R.id.content_fragment, ctx)
                FragmentController.swapFragment(fragment, R.id.nav_fragment, ctx)
            } else FragmentController.swapFragment(fragment, R.id.fragment, ctx)

    fun displayNavigation(fragment: Fragment, ctx: AppCompatActivity, placeholder: String) {
        displayNavigation(fragment, ctx)
        // Sets the message on the shared emptyFragment; on phones this call does not place it on
        // screen.
        FragmentController.emptyFragment.setMessage(placeholder)
    }
}

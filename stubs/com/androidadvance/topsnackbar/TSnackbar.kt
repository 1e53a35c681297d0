/*
 * Stand-in for the TopSnackbar library, which no registry serves: the members the app calls,
 * handed on to the design library's Snackbar.
 */
package com.androidadvance.topsnackbar

import android.support.design.widget.Snackbar
import android.view.View

class TSnackbar private constructor(private val snackbar: Snackbar) {

    companion object {
        const val LENGTH_LONG = Snackbar.LENGTH_LONG

        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int) =
                TSnackbar(Snackbar.make(view, text, duration))
    }

    open class Callback {
        open fun onDismissed(snackbar: TSnackbar?, event: Int) {}
    }

    fun setAction(text: CharSequence, listener: View.OnClickListener): TSnackbar {
        snackbar.setAction(text, listener)
        return this
    }

    fun setCallback(callback: Callback): TSnackbar {
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                callback.onDismissed(this@TSnackbar, event)
            }
        })
        return this
    }

    fun show() = snackbar.show()
}

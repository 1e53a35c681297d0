package ch.epfl.physiqueiepfl.views.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Fills the content pane on tablets until a content fragment is chosen, showing the message given
 * by setMessage, which may come before its view exists.
 */
class EmptyFragment : Fragment() {
    private var message = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            TextView(context).apply {
                gravity = Gravity.CENTER
                text = message
            }

    fun setMessage(message: String) {
        this.message = message
        (view as? TextView)?.text = message
    }
}

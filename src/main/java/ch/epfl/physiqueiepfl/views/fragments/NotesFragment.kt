/*
 * Shows the current subject's notes as a swipeable list and writes every swipe back to Database.
 * The fragment loads the notes into one mutable list, which NotesAdapter shares and a
 * SwipeActionAdapter wraps. A far-left swipe deletes a note at once and offers an undo snackbar;
 * the note's image files are removed only when the snackbar closes with the note still gone. A
 * right swipe stores the note's updated status. notifyDataSetChanged refills the same list object
 * from Database so the adapter sees the new rows.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter

import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.models.ImageCircleCrop
import ch.epfl.physiqueiepfl.models.UserNote
import ch.epfl.physiqueiepfl.models.UserNoteStatus
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.FragmentUpdater
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

import com.androidadvance.topsnackbar.TSnackbar
import com.wdullaer.swipeactionadapter.SwipeActionAdapter
import com.wdullaer.swipeactionadapter.SwipeDirection

import kotlinx.android.synthetic.main.card_note_item.view.*
import kotlinx.android.synthetic.main.fragment_notes.view.*

class NotesFragment : Fragment(), FragmentUpdater {

    // Notes of the current subject
    private var data: MutableList<UserNote> = mutableListOf()
    // The SwipeActionAdapter wrapper; it stays null if onActivityCreated found no context, so
    // refreshes then only reload data.
    private var adapter: BaseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /* LIFECYCLE */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container; onActivityCreated then looks up notes_list, empty_view
        // and the button inside this view.
        return inflater.inflate(R.layout.fragment_notes, container, false)
    }

    // Runs after onCreateView, which is why view!! below is expected to be non-null.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Load the notes of the current subject
        data = Database.loadAllUserNotes(AppConfig.subject)

        // Handle the case view don't have context
        context?.also { ctx ->
            // Initialize adapter for the list of notes
            val notesAdapter = NotesAdapter(ctx, data)
            // The wrapper adds swipe handling around NotesAdapter, which keeps a reference to data
            // rather than a copy.
            adapter = SwipeActionAdapter(notesAdapter)

            // Setup adapter behavior
            (adapter as SwipeActionAdapter).setListView(view!!.notes_list)
            view!!.notes_list.adapter = adapter
            // The empty view replaces the list whenever data has no notes.
            view!!.notes_list.emptyView = view!!.empty_view

            // Set background backgrounds for left and right swipe actions
            val adapter = adapter as SwipeActionAdapter
            // A short left swipe reveals the delete background and a short right swipe reveals the
            // mark background.
            adapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.bg_swipe_delete_right)
            adapter.addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.bg_swipe_mark_left)

            // Define the behavior of each end of list swipe
            adapter.setSwipeActionListener(object : SwipeActionAdapter.SwipeActionListener {

                override fun hasActions(position: Int, direction: SwipeDirection?): Boolean {
                    // Any left or right direction, near or far, counts as an action, so both
                    // distances show backgrounds.
                    return direction?.isLeft == true || direction?.isRight == true
                }

                override fun shouldDismiss(position: Int, direction: SwipeDirection?): Boolean {
                    // Only a far-left swipe removes the row; right swipes leave it in place.
                    return direction == SwipeDirection.DIRECTION_FAR_LEFT
                }

                override fun onSwipe(positions: IntArray?, directions: Array<out SwipeDirection>?) {
                    if (positions != null && directions != null) {
                        // Positions and directions are paired by index, and zip stops at the
                        // shorter array.
                        positions.zip(directions).forEach {
                            val (pos, direction) = it
                            when (direction) {
                                SwipeDirection.DIRECTION_FAR_LEFT -> {
                                    // The note is captured before removal so the undo action and
                                    // the dismiss callback can still reach it.
                                    val deleted = data[pos]

                                    // The note is removed from storage immediately; undo restores
                                    // it by saving the whole list again.
                                    Database.delete(subject = AppConfig.subject, note = deleted)
                                    data.removeAt(pos)

                                    TSnackbar.make(
                                            view!!.notes_fragment,
                                            getString(R.string.note_deleted),
                                            TSnackbar.LENGTH_LONG)
                                            .setAction(getString(R.string.cancel), {
                                                // Puts the note back at its old index, e.g. a note
                                                // swiped from row 2 returns to row 2.
                                                data.add(pos, deleted)
                                                adapter.notifyDataSetChanged()
                                                Database.saveAllUserNotes(subject = AppConfig.subject, notes = data)
                                            })
                                            .setCallback(
                                                    object : TSnackbar.Callback() {
                                                        override fun onDismissed(snackbar: TSnackbar?, event: Int) {
                                                            super.onDismissed(snackbar, event)
                                                            // If undo ran, the note is back in data and its
                                                            // photos are kept; for any other dismissal its image
                                                            // files are deleted.
                                                            if (!data.contains(deleted)) {
                                                                deleted.photoNames.forEach { imageName ->
                                                                    ImageProvider.deleteImage(ctx, imageName)
                                                                }
                                                            }
                                                        }
                                                    }
                                            ).show()
                                }
                                SwipeDirection.DIRECTION_NORMAL_RIGHT,
                                SwipeDirection.DIRECTION_FAR_RIGHT -> {
                                    val note = data[pos]
                                    // Replaces the entry with the result of withUpdatedStatus,
                                    // then saves the entire list for the subject.
                                    data[pos] = note.withUpdatedStatus()
                                    Database.saveAllUserNotes(subject = AppConfig.subject, notes = data)
                                }
                            }
                        }
                        // One refresh after all swiped positions have been handled.
                        adapter.notifyDataSetChanged()
                    }
                }

            })
        }

        // Hook click on add note button
        view!!.fab_add_note.setOnClickListener {
            // Opens the note screen with null, where a row click passes that note's index.
            displayContent(FragmentController.noteDisplayFragment(null), activity as AppCompatActivity)
        }

    }


    /* Custom methods */

    fun notifyDataSetChanged() {
        val notes = Database.loadAllUserNotes(AppConfig.subject)
        // Clears and refills instead of reassigning, because NotesAdapter holds this exact list
        // object.
        data.clear()
        notes.forEach {
            data.add(it)
        }
        adapter?.notifyDataSetChanged()
    }


    /* Adapter */

    inner class NotesAdapter(private val ctx: Context, private val notesList: List<UserNote>)
        : ArrayAdapter<UserNote>(ctx, 0, notesList) {

        /**
         * Reuses convertView when the list recycles a row and inflates a card only otherwise.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val note = getItem(position)

            val rowView = convertView ?:
                    LayoutInflater.from(context).inflate(R.layout.card_note_item, parent, false)

            rowView.note_title.text = note?.title

            // Line breaks become spaces so the preview reads as plain text, e.g. "a<br />b" shows
            // as "a b".
            rowView.note_preview.text = note?.text?.replace("<br />", " ")

            // Update "solved" or "unsolved" status and associated circle
            val (statusImage, statusText) = when(note?.status) {
                // Only SOLVED gets the filled circle; any other status, or a null note, shows as
                // unsolved.
                UserNoteStatus.SOLVED -> Pair(R.drawable.ic_circle_primary_24, R.string.solved)
                else -> Pair(R.drawable.ic_circle_empty_primary_24, R.string.unsolved)
            }
            rowView.note_status_image.setImageDrawable(ContextCompat.getDrawable(context, statusImage))
            rowView.note_status_text.text = context.getString(statusText)

            // Display preview image
            note?.also { n ->

                // Display photo preview (so show placeholder if no photo for note available)
                val imageName = if(n.photoNames.isEmpty()) "placeholder" else n.photoNames.first()
                // With no photos the name "placeholder" is requested, otherwise the note's first
                // photo.
                val image = ImageProvider.getImage(context = getContext(), imageName = imageName)

                ImageLoader.display(
                        image,
                        rowView.note_image,
                        transforms = listOf(ImageCircleCrop()),
                        ctx = context
                )
            }

            // Open the associated note ♥
            rowView.setOnClickListener {
                note?.also {
                    // Passes the note's own index field, not the row position.
                    displayContent(FragmentController.noteDisplayFragment(it.index), activity as AppCompatActivity)
                }
            }

            return rowView
        }
    }

}

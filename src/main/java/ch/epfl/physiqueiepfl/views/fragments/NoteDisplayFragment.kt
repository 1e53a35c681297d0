/*
 * Shows one user note of the current subject: its title, its text rendered in a MathView, and its
 * photos. It also offers controls to add camera photos, edit the title and text in a dialog,
 * toggle the solved status and delete the note. In onActivityCreated the note is loaded from
 * Database by the id in the arguments, or a new unsaved note is built when the fragment has no
 * arguments. Edits, status changes and added photos are stored through saveUserNote, which writes
 * the note, refreshes the notes list and replaces the held note. Camera captures and the
 * fullscreen viewer report back through onActivityResult, told apart by enum ordinals used as
 * request codes, and photoViewsMap lets a photo removed in the viewer be taken off the screen.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.models.ImageCenterCrop
import ch.epfl.physiqueiepfl.models.UserNote
import ch.epfl.physiqueiepfl.models.UserNoteStatus
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.FullscreenImageActivity
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

import io.github.kexanie.library.MathView

class NoteDisplayFragment : ContentFragment() {

    companion object {
        /**
         * Key under which the note id is read from the arguments and written by saveState.
         */
        const val NOTE_ID_KEY = "NOTE_ID_KEY"
    }

    /**
     * Ordinals double as menu item ids and are matched again in onOptionsItemSelected: MARK is 0,
     * DELETE is 1.
     */
    private enum class MenuItems {
        MARK,
        DELETE
    }

    /**
     * Ordinals are the request codes passed to startActivityForResult: REQUEST_CAMERA is 0,
     * REQUEST_IMAGE_DELETION is 1.
     */
    private enum class IntentCodes {
        REQUEST_CAMERA,
        REQUEST_IMAGE_DELETION
    }

    // The note of which this fragment is displayed
    var note: UserNote? = null
    // The id of the note of which this fragment is displayed
    private var noteID: Int? = null

    // a Map indexed by photo names of views to editViews for users pictures
    private val photoViewsMap: MutableMap<String, View> = mutableMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_note_display, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // getInt returns a non-null Int, so noteID is null only when there are no arguments; a
        // bundle lacking the key gives 0, and id 0 is then loaded.
        noteID = arguments?.getInt(NOTE_ID_KEY)  // Load or find placeholder of note
        note = if(noteID == null) {
            // The new note is not stored until saveUserNote runs, and noteID stays null until
            // then, so photo clicks do nothing before the first save.
            UserNote(getString(R.string.new_note), UserNote.newIndex(), "", UserNoteStatus.UNSOLVED, listOf())
        } else {
            Database.loadUserNote(AppConfig.subject, noteID!!)
        }
        // If loading returns null, nothing is shown and no handlers, including the edit button,
        // are wired.
        if (note != null) {
            // Display title and text
            val titleView = view!!.findViewById<TextView>(R.id.note_title)
            titleView.text = note!!.title

            val contentView = view!!.findViewById<MathView>(R.id.note_content)
            contentView.setText(note!!.text)


            // Display pictures
            note?.photoNames?.forEach { displayPicture(it) }
            // set onclick
            view!!.findViewById<CardView>(R.id.note_add_photo).setOnClickListener {
                // No output URI is given, so the camera returns a small bitmap under the "data"
                // extra, which onActivityResult reads.
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, IntentCodes.REQUEST_CAMERA.ordinal)
            }

            setupEditView()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The icon reflects the current status through getStatusIcon, while the title text is the
        // same in both states.
        menu?.add(0, MenuItems.MARK.ordinal, 0, getString(R.string.mark_as_resolved))?.setIcon(getStatusIcon())?.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM)

        menu?.add(0, MenuItems.DELETE.ordinal, 0, getString(R.string.delete))?.setIcon(R.drawable.ic_delete_white_24dp)?.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * Taking the index as noteID lets photo clicks and saveState use the id from now on.
     */
    fun saveUserNote(newNote: UserNote) {
        noteID = newNote.index
        Database.store(AppConfig.subject, newNote)
        // Updating list view
        FragmentController.notesFragment.notifyDataSetChanged()
        note = newNote
    }

    // Removes the note and all its photos from the database and shows the notes list
    fun deleteUserNote(note: UserNote) {
        // Photo files are deleted only while a context is attached; the note record is deleted
        // either way.
        context?.let { context ->
            note.photoNames.forEach { ImageProvider.deleteImage(context, it) }
        }
        Database.delete(AppConfig.subject, note)
        // Updating list view
        FragmentController.notesFragment.notifyDataSetChanged()
        displayNavigation(FragmentController.notesFragment, activity as AppCompatActivity)
    }

    // Adds a photo to the note
    private fun addPicture(bitmap: Bitmap) {
        context?.let {
            // A null name means the image was not stored; the note and the screen then stay
            // unchanged.
            val newPhotoName = ImageProvider.storeImage(it, bitmap)
            if (newPhotoName != null) {
                note?.apply {
                    // Stores the note with the new photo name added and makes it the held note
                    // before the photo is shown.
                    saveUserNote(withNewImage(newPhotoName))
                }
                displayPicture(newPhotoName)
            }
        }
    }

    // Loads and displays a photo given its name
    private fun displayPicture(photo: String) {
        // Requires an attached context and view; it is called while building the screen and after
        // a capture.
        val context = context!!
        val image = ImageProvider.getImage(context, photo)
        val photoEditView = LayoutInflater.from(context)
            .inflate(R.layout.element_note_image, view!!.findViewById<LinearLayout>(R.id.note_photos), false)
        ImageLoader.display(
            image,
            photoEditView.findViewById<ImageView>(R.id.image),
            listOf(ImageCenterCrop()),
            context
        )
        // Onclick listener
        photoEditView.setOnClickListener {
            // Opens the viewer with the note id and photo name; its reply comes back under
            // REQUEST_IMAGE_DELETION.
            noteID?.let { id -> startActivityForResult(FullscreenImageActivity.newIntent(this@NoteDisplayFragment.context, id, photo), IntentCodes.REQUEST_IMAGE_DELETION.ordinal) }
        }

        // A repeated name overwrites the earlier entry, so only the latest view for that name can
        // be removed later.
        photoViewsMap[photo] = photoEditView
        // Index 1 keeps the container's first child in front and puts each new photo before
        // earlier ones, so loading A then B shows B before A.
        view!!.findViewById<LinearLayout>(R.id.note_photos).addView(
            photoEditView,
            1
        )
    }

    // Returns the icon of the mark as resolved/unresolved menu item
    private fun getStatusIcon(): Int {
        // Only SOLVED gets the check icon; UNSOLVED or a null note gets the help icon.
        return when (note?.status) {
            UserNoteStatus.SOLVED -> R.drawable.ic_check_circle_white_24dp
            else -> R.drawable.ic_help_white_24dp
        }
    }

    // Handles editing of notes
    private fun setupEditView() {
        view!!.findViewById<FloatingActionButton>(R.id.fab_edit_note).setOnClickListener {
            val dialog = AlertDialog.Builder(context)
            dialog.setTitle(R.string.edit)
            val inflater = LayoutInflater.from(context!!)
            // Inflated without a parent because the dialog takes the view through setView.
            val dialogContent = inflater.inflate(R.layout.view_note_edit, null)
            val title = dialogContent.findViewById<EditText>(R.id.note_edit_title)
            title.setText(note?.title)
            val content = dialogContent.findViewById<EditText>(R.id.note_edit_content)
            // Stored text marks line breaks with "<br />"; they become newlines for editing and
            // are turned back on save, so "a<br />b" edits as two lines.
            content.setText(note?.text?.replace("<br />", "\n"))
            dialog.setView(dialogContent)
            dialog.setPositiveButton(R.string.edit) { innerDialog, _ ->
                val newTitle = dialogContent.findViewById<EditText>(R.id.note_edit_title).text.toString()
                val newText = dialogContent.findViewById<EditText>(R.id.note_edit_content).text.toString().replace("\n", "<br />")
                // If note is null nothing is stored, yet the title and content views below are
                // still updated.
                note?.withTitle(newTitle)?.withText(newText)?.let { saveUserNote(it) }
                val titleView = view!!.findViewById<TextView>(R.id.note_title)
                titleView.text = newTitle


                val contentView = view!!.findViewById<MathView>(R.id.note_content)
                contentView.setText(newText)

                innerDialog.dismiss()
            }
            dialog.setNegativeButton(R.string.cancel) { innerDialog, _ ->
                innerDialog.dismiss()
            }
            dialog.create().show()
        }
    }

    override fun upButtonPressedHandler() {
        displayNavigation(FragmentController.notesFragment, activity as AppCompatActivity)
    }

    // Saves the note id to the bundle
    override fun saveState(bundle: Bundle) {
        // A note never saved has no id, so nothing is written.
        noteID?.let { bundle.putInt(NOTE_ID_KEY, it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                IntentCodes.REQUEST_CAMERA.ordinal -> {
                    data?.extras?.get("data")?.let {  // bundle extras not null and containing a data key
                        // The extra is cast to Bitmap without a check.
                        addPicture(it as Bitmap)
                    }
                }
                IntentCodes.REQUEST_IMAGE_DELETION.ordinal ->
                    data?.extras?.getString("PHOTO_NAME_RESULT")?.let { photoName ->
                        // The viewer stored the note without the photo; the next save must not bring it back.
                        note = note?.withoutImage(photoName)
                        // Only the view is removed; the map entry for the name remains.
                        photoViewsMap[photoName]?.let {
                            view!!.findViewById<LinearLayout>(R.id.note_photos).removeView(it)
                        }
                    }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId ) {
            // The toast reads the status from the note replaced by saveUserNote: UNSOLVED gives
            // the unsolved message, any other status the solved one.
            MenuItems.MARK.ordinal -> note?.let { newNote ->
                saveUserNote(newNote.withUpdatedStatus())
                item.setIcon(getStatusIcon())
                Toast.makeText(context, when(note?.status) {
                    UserNoteStatus.UNSOLVED -> R.string.marked_as_unsolved
                    else -> R.string.marked_as_solved
                }, Toast.LENGTH_SHORT).show()
                // Returns true only when a note exists; with a null note control falls through to
                // super.
                return true
            }
            MenuItems.DELETE.ordinal -> {
                note?.let { note ->
                    val dialogBuilder = AlertDialog.Builder(context)
                    dialogBuilder.setTitle(R.string.delete_this_note)
                    dialogBuilder.setMessage(getString(R.string.delete_this_note_name) + " " + note.title + " ?")
                    dialogBuilder.setNegativeButton(R.string.cancel) { innerDialog, _ ->
                        innerDialog.dismiss()
                    }
                    dialogBuilder.setPositiveButton(R.string.delete) { innerDialog, _ ->
                        deleteUserNote(note)
                        innerDialog.dismiss()
                    }
                    dialogBuilder.show()
                }
                // Consumed even when there is no note and no dialog is shown.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores nothing; the note id is read from the arguments in onActivityCreated.
     */
    override fun restoreState(bundle: Bundle) {}

}

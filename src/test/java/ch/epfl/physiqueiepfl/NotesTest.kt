/*
 * Drives the notes feature end to end. The list shows stored notes, and swipes mark a note solved
 * or delete it with a snackbar undo. The note screen edits text, adds camera photos, marks the
 * note solved and deletes it. The fullscreen photo screen deletes a photo and reports it back.
 * Photos are PNG files in the external "images" folder, named by the note, so tests create or
 * inspect them directly. Several checks advance the main looper by seconds, because deleting a
 * photo file waits until the undo can no longer happen.
 */
package ch.epfl.physiqueiepfl

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.support.design.R as DesignR
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import ch.epfl.physiqueiepfl.models.UserNote
import ch.epfl.physiqueiepfl.models.UserNoteStatus
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.FullscreenImageActivity
import ch.epfl.physiqueiepfl.views.fragments.NoteDisplayFragment
import ch.epfl.physiqueiepfl.views.fragments.NotesFragment
import io.github.kexanie.library.MathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotesTest : AppTest() {
    private fun list() = activity.findViewById<ListView>(R.id.notes_list)

    /**
     * Same path ImageProvider uses for stored images.
     */
    private fun photoFile(name: String) = File(activity.getExternalFilesDir("images"), "$name.png")

    /**
     * Simulates a horizontal swipe from x = 300 with a halfway move, then idles so the resulting
     * updates run. A positive dx swipes right and a negative dx swipes left.
     */
    private fun swipe(row: View, dx: Float) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 10f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300f + dx / 2, 10f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300f + dx, 10f, 0))
        idle()
    }

    private fun clickDialog(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    @Test
    fun listShowsTheNotesAndOpensThem() {
        activity.openTab(R.id.navigation_notes)
        // With no notes the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
        Database.store(subject, UserNote("Forces", 7, "ligne 1<br />ligne 2", UserNoteStatus.SOLVED, listOf()))
        activity.openTab(R.id.navigation_theory)
        // Leaving and reopening the tab rebuilds the list from the note stored above.
        activity.openTab(R.id.navigation_notes)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view).visibility)
        val row = list().getChildAt(0)
        assertEquals("Forces", row.findViewById<TextView>(R.id.note_title).text.toString())
        // The preview turns the stored "<br />" into a space.
        assertEquals("ligne 1 ligne 2", row.findViewById<TextView>(R.id.note_preview).text.toString())
        assertEquals(activity.getString(R.string.solved), row.findViewById<TextView>(R.id.note_status_text).text.toString())
        row.performClick()
        idle()
        assertEquals("Forces", (activity.shown as NoteDisplayFragment).note!!.title)
    }

    @Test
    fun swipesToggleAndDeleteWithUndo() {
        Database.store(subject, UserNote("Forces", 7, "", UserNoteStatus.UNSOLVED, listOf("photo")))
        // A placeholder file stands in for the photo so its deletion can be observed.
        photoFile("photo").apply { parentFile!!.mkdirs(); writeText("png") }
        activity.openTab(R.id.navigation_notes)
        // A 200 px right swipe toggles the note to solved.
        swipe(list().getChildAt(0), 200f)
        assertEquals(UserNoteStatus.SOLVED, Database.loadUserNote(subject, 7).status)

        // A 100 px left swipe is not enough to delete; 250 px is.
        swipe(list().getChildAt(0), -100f)
        assertEquals(1, Database.loadAllUserNotes(subject).size)
        swipe(list().getChildAt(0), -250f)
        assertEquals(0, Database.loadAllUserNotes(subject).size)
        // The row leaves the adapter at once, before the undo period ends.
        assertEquals(0, list().adapter.count)
        activity.findViewById<View>(DesignR.id.snackbar_action).performClick()
        // Advancing 5 s lets any delayed work run; the file still exists afterwards, so undo both
        // restored the note and kept its photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, list().adapter.count)
        assertEquals("Forces", Database.loadUserNote(subject, 7).title)
        assertTrue(photoFile("photo").exists())

        swipe(list().getChildAt(0), -250f)
        // Without undo, the same wait ends with the photo file deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(photoFile("photo").exists())
    }

    @Test
    fun noteIsEditedPhotographedMarkedAndDeleted() {
        activity.openTab(R.id.navigation_notes)
        // The add button opens a new note titled with the new_note string.
        activity.findViewById<View>(R.id.fab_add_note).performClick()
        idle()
        val note = activity.shown as NoteDisplayFragment
        val view = note.view!!
        assertEquals(activity.getString(R.string.new_note), view.findViewById<TextView>(R.id.note_title).text.toString())

        view.findViewById<View>(R.id.fab_edit_note).performClick()
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        edit.findViewById<EditText>(R.id.note_edit_title).setText("Énergie")
        edit.findViewById<EditText>(R.id.note_edit_content).setText("a\nb")
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val stored = Database.loadAllUserNotes(subject).single()
        assertEquals("Énergie", stored.title)
        // Line breaks typed in the editor are stored as "<br />".
        assertEquals("a<br />b", stored.text)
        assertEquals("a<br />b", view.findViewById<MathView>(R.id.note_content).text.toString())

        view.findViewById<View>(R.id.note_add_photo).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The camera result is a bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE returns a
        // thumbnail.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
        idle()
        val photo = Database.loadUserNote(subject, stored.index).photoNames.single()
        val bytes = photoFile(photo).readBytes()
        // The stored name is the uppercase hex SHA-256 of the saved PNG bytes.
        assertEquals(MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }, photo)
        // The strip holds one child besides each photo: the photo sits at index 1 below, and one
        // child remains once it is deleted.
        assertEquals(2, view.findViewById<LinearLayout>(R.id.note_photos).childCount)

        // Menu item 0 marks the note solved and confirms with a toast.
        shadowOf(activity).clickMenuItem(0)
        assertEquals(UserNoteStatus.SOLVED, Database.loadUserNote(subject, stored.index).status)
        assertEquals(activity.getString(R.string.marked_as_solved), ShadowToast.getTextOfLatestToast())

        // Menu item 1 asks for confirmation, then removes the note and its photo files and returns
        // to the notes list.
        shadowOf(activity).clickMenuItem(1)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Database.loadAllUserNotes(subject).isEmpty())
        assertFalse(photoFile(photo).exists())
        assertTrue(activity.shown is NotesFragment)
    }

    @Test
    fun fullScreenPhotoIsDeletedFromItsNote() {
        photoFile("photo").apply { parentFile!!.mkdirs(); writeText("png") }
        Database.store(subject, UserNote("Forces", 7, "", UserNoteStatus.UNSOLVED, listOf("photo")))
        activity.openTab(R.id.navigation_notes)
        list().getChildAt(0).performClick()
        idle()
        val photos = activity.shown!!.view!!.findViewById<LinearLayout>(R.id.note_photos)
        // Child 1 is the note's only photo; clicking it starts FullscreenImageActivity for a
        // result.
        photos.getChildAt(1).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FullscreenImageActivity::class.java.name, request.intent.component!!.className)

        // The fullscreen screen is built from the intent the note screen sent, so it gets the same
        // extras.
        val screen = Robolectric.buildActivity(FullscreenImageActivity::class.java, request.intent).setup()
        val image = screen.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After one second the action bar is hidden; a tap on the content brings it back.
        assertFalse(image.supportActionBar!!.isShowing)
        image.findViewById<View>(R.id.fullscreen_content).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(image.supportActionBar!!.isShowing)

        shadowOf(image).clickMenuItem(0)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(photoFile("photo").exists())
        assertTrue(Database.loadUserNote(subject, 7).photoNames.isEmpty())
        // The deleted photo's name is returned so the caller can update its view.
        assertEquals(Activity.RESULT_OK, shadowOf(image).resultCode)
        assertEquals("photo", shadowOf(image).resultIntent.getStringExtra(FullscreenImageActivity.PHOTO_NAME_RESULT))

        // Passing the result back removes the photo from the strip.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(image).resultIntent)
        idle()
        assertEquals(1, photos.childCount)
        // Saving the note again through the solved toggle keeps the photo list empty, so the note
        // screen's own copy also lost the name.
        shadowOf(activity).clickMenuItem(0)
        assertTrue(Database.loadUserNote(subject, 7).photoNames.isEmpty())
    }
}

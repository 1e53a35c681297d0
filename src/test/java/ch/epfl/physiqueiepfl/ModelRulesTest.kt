/*
 * Checks model and image rules. ImageProvider resolves a name first to a stored file, then to a
 * drawable of that name, then to the placeholder. UserNote's status toggles both ways, and
 * withoutImage drops just one copy of a repeated photo name.
 */
package ch.epfl.physiqueiepfl

import android.graphics.Bitmap
import ch.epfl.physiqueiepfl.models.UserNote
import ch.epfl.physiqueiepfl.models.UserNoteStatus
import ch.epfl.physiqueiepfl.providers.ImageProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    @Test
    fun imageIsAStoredFileThenADrawableThenThePlaceholder() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(R.drawable.ic_help_white_24dp, ImageProvider.getImage(context, "ic_help_white_24dp"))
        // An unknown name falls back to the placeholder drawable.
        assertEquals(R.drawable.placeholder, ImageProvider.getImage(context, "no_such_image"))
        val name = ImageProvider.storeImage(context, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))!!
        // Stored names are 64 characters long; the notes tests show they are the hex SHA-256 of
        // the file, 32 bytes at two digits each.
        assertEquals(64, name.length)
        assertEquals(File(context.getExternalFilesDir("images"), "$name.png"), ImageProvider.getImage(context, name))
        ImageProvider.deleteImage(context, name)
        // Once the file is deleted, the same name falls back to the placeholder.
        assertEquals(R.drawable.placeholder, ImageProvider.getImage(context, name))
    }

    @Test
    fun noteStatusTogglesAndOnlyOneCopyOfAPhotoGoes() {
        val note = UserNote("t", 1, "", UserNoteStatus.UNSOLVED, listOf("a", "b", "a"))
        assertEquals(UserNoteStatus.SOLVED, note.withUpdatedStatus().status)
        assertEquals(UserNoteStatus.UNSOLVED, note.withUpdatedStatus().withUpdatedStatus().status)
        // Only the first "a" of ["a", "b", "a"] goes, leaving ["b", "a"].
        assertEquals(listOf("b", "a"), note.withoutImage("a").photoNames)
    }
}

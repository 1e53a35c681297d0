/*
 * Models an immutable user note: each change returns a new note, keeping the same index and other
 * fields.
 */
package ch.epfl.physiqueiepfl.models

class UserNote(val title: String, val index: Int, val text: String, val status: UserNoteStatus, val photoNames: List<String>) {

    companion object {
        fun newIndex(): Int {
            // Seconds since the epoch, so notes created within the same second share an index.
            return (System.currentTimeMillis() / 1000).toInt()
        }
    }

    /**
     * SOLVED becomes UNSOLVED; any other status becomes SOLVED.
     */
    fun withUpdatedStatus(): UserNote {
        return when (status) {
            UserNoteStatus.SOLVED -> UserNote(title, index, text, UserNoteStatus.UNSOLVED, photoNames)
            else -> UserNote(title, index, text, UserNoteStatus.SOLVED, photoNames)
        }
    }

    fun withNewImage(photoname: String): UserNote {
        return UserNote(title, index, text, status, photoNames + photoname)
    }

    fun withoutImage(photoName: String): UserNote {
        // List minus drops only the first matching name if duplicates exist.
        return UserNote(title, index, text, status, photoNames - photoName)
    }

    fun withTitle(title: String) : UserNote {
        return UserNote(title, index, text, status, photoNames)
    }

    fun withText(text: String) : UserNote {
        return UserNote(title, index, text, status, photoNames)
    }
}

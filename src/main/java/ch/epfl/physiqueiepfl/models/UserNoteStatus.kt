/*
 * Marks a note as solved or not; withUpdatedStatus toggles between them.
 */
package ch.epfl.physiqueiepfl.models

enum class UserNoteStatus {
    UNSOLVED,
    SOLVED
}

/*
 * Defines the storage contract for course content and user data, all scoped by Subject. Chapters,
 * theory sections and exercises are addressed by chapter and exercise ids, and user answers and
 * notes are stored and read alongside them. Callers can load single items, count them, or visit
 * them through the forEach callbacks.
 */
package ch.epfl.physiqueiepfl.providers

import android.content.Context
import ch.epfl.physiqueiepfl.config.Subject
import ch.epfl.physiqueiepfl.models.Answer
import ch.epfl.physiqueiepfl.models.Chapter
import ch.epfl.physiqueiepfl.models.Exercise
import ch.epfl.physiqueiepfl.models.TheorySection
import ch.epfl.physiqueiepfl.models.UserNote

interface DatabaseService {
    fun store(subject: Subject, theorySection: TheorySection)

    fun store(subject: Subject, chapter: Chapter)

    fun store(subject: Subject, exercise: Exercise)

    fun store(subject: Subject)

    /**
     * An answer is keyed by the same subject, chapterId and exerciseId triple that loadUserAnswer
     * and countUserAnswers take.
     */
    fun store(subject: Subject, chapterId: Int, exerciseId: Int, userAnswer: Answer)

    fun store(subject: Subject, note: UserNote)

    /**
     * The default body is empty, so implementations that need no Context can leave it out and
     * callers can always invoke it.
     */
    fun setup(context: Context) {
    }

    /**
     * The return type is a nullable Boolean, so callers must handle null as well as true and
     * false.
     */
    fun load(subject: Subject): Boolean?

    fun loadChapter(subject: Subject, chapterId: Int): Chapter

    fun loadExercise(subject: Subject, chapterId: Int, exerciseId: Int): Exercise

    /**
     * Unlike loadChapter and loadExercise, the result is nullable, so callers must handle an
     * exercise with no stored answer.
     */
    fun loadUserAnswer(subject: Subject, chapterId: Int, exerciseId: Int): Answer?

    fun loadUserNote(subject: Subject, noteId: Int): UserNote

    fun loadAllUserNotes(subject: Subject): List<UserNote>

    fun saveAllUserNotes(subject: Subject, notes: List<UserNote>)

    fun deleteAllAnswers(subject: Subject, chapterId: Int)

    fun countExercises(subject: Subject, chapterId: Int): Int

    fun countUserAnswers(subject: Subject, chapterId: Int): Int

    fun delete(subject: Subject, note: UserNote)

    fun forEachChapter(subject: Subject, action: (Chapter) -> Unit)

    fun forEachTheorySection(subject: Subject, chapterId: Int, action: (TheorySection) -> Unit)

    fun forEachExercise(subject: Subject, chapterId: Int, action: (Exercise) -> Unit)
}

/*
 * Implements the database service on top of Paper key-value storage, with every method supplied as
 * an interface default. Each kind of record lives in its own Paper book, named by a subject prefix
 * and the record kind, plus the chapter number for per-chapter data. Records are keyed by their
 * integer index written as a decimal string. setup must run before any book is opened. The
 * iteration methods read a book's keys, sort them numerically, load each record and pass it to the
 * action.
 */
package ch.epfl.physiqueiepfl.providers

import android.content.Context

import ch.epfl.physiqueiepfl.config.Subject
import ch.epfl.physiqueiepfl.models.Answer
import ch.epfl.physiqueiepfl.models.Chapter
import ch.epfl.physiqueiepfl.models.Exercise
import ch.epfl.physiqueiepfl.models.TheorySection
import ch.epfl.physiqueiepfl.models.UserNote

import io.paperdb.Book
import io.paperdb.Paper

interface PaperDatabaseService : DatabaseService {
    /**
     * Yields the installed flag stored for the subject, or false when nothing has been stored yet.
     */
    override fun load(subject: Subject)
            = subjectsBook().read<Boolean?>(subjectPath(subject),false)

    override fun store(subject: Subject) {
        subjectsBook().write(subjectPath(subject), true)
    }

    /**
     * The key is noteId as a decimal string, matching the key that store writes from note.index.
     */
    override fun loadUserNote(subject: Subject, noteId: Int): UserNote
            = usernotesBook(subject).read<UserNote>(noteId.toString())
    /**
     * Writing a note whose index already exists replaces the earlier note.
     */
    override fun store(subject: Subject, note: UserNote) {
        usernotesBook(subject).write(note.index.toString(), note)
    }

    /**
     * Keys are parsed back to Int and come in the order allKeys returns them, without the numeric
     * sort the forEach methods apply.
     */
    override fun loadAllUserNotes(subject: Subject): MutableList<UserNote>
            = usernotesBook(subject).allKeys.map { loadUserNote(subject,it.toInt()) }.toMutableList()

    override fun saveAllUserNotes(subject: Subject, notes: List<UserNote>)
            = notes.forEach { store(subject,it) }

    override fun delete(subject: Subject, note: UserNote)
            = usernotesBook(subject).delete(note.index.toString())

    /**
     * Paper has to be initialised with a context before any book below is read or written.
     */
    override fun setup(context: Context) { Paper.init(context) }

    override fun loadChapter(subject: Subject, chapterId: Int): Chapter
            = chaptersBook(subject).read<Chapter>(chapterId.toString())
    override fun store(subject: Subject, chapter: Chapter) {
        chaptersBook(subject).write(chapter.index.toString(), chapter)
    }

    /**
     * Used only by forEachTheorySection.
     */
    private fun loadTheorySection(subject: Subject, chapterId: Int, sectionId: Int): TheorySection
            = theorySectionsBook(subject,chapterId)
        .read<TheorySection>(sectionId.toString())
    /**
     * Sections are grouped into a book per chapterIndex, so sections in different chapters can
     * share an index.
     */
    override fun store(subject: Subject, theorySection: TheorySection) {
        theorySectionsBook(subject, theorySection.chapterIndex).write(
            theorySection.index.toString(),
            theorySection
        )
    }

    override fun loadExercise(subject: Subject, chapterId: Int, exerciseId: Int): Exercise
            = exercisesBook(subject,chapterId).read<Exercise>(exerciseId.toString())
    override fun store(subject: Subject, exercise: Exercise) {
        exercisesBook(subject,exercise.chapterIndex).write(exercise.index.toString(), exercise)
    }

    override fun forEachChapter(subject: Subject, action: (Chapter) -> Unit) {
        // Sorting by the parsed number gives keys "2" and "10" the order 2 then 10, whereas string
        // order would put "10" first.
        chaptersBook(subject).allKeys.sortedBy { it.toInt() }.forEach {
            val c = loadChapter(subject, it.toInt())
            action(c)
        }
    }

    override fun forEachExercise(subject: Subject, chapterId: Int, action: (Exercise) -> Unit) {
        exercisesBook(subject,chapterId).allKeys.sortedBy { it.toInt() }.forEach {
            val ex = loadExercise(subject, chapterId, it.toInt())
            action(ex)
        }
    }

    /**
     * Counts the stored exercises of the chapter, separately from the answers counted below.
     */
    override fun countExercises(subject: Subject, chapterId: Int)
            = exercisesBook(subject,chapterId).allKeys.size

    override fun countUserAnswers(subject: Subject, chapterId: Int)
            = answersBook(subject,chapterId).allKeys.size

    override fun forEachTheorySection(
        subject: Subject,
        chapterId: Int,
        action: (TheorySection) -> Unit
    ) {
        theorySectionsBook(subject, chapterId).allKeys.sortedBy { it.toInt() }.forEach {
            val sc = loadTheorySection(subject, chapterId, it.toInt())
            action(sc)
        }
    }

    /**
     * Yields null when no answer has been stored for the exercise.
     */
    override fun loadUserAnswer(subject: Subject, chapterId: Int, exerciseId: Int): Answer?
            =   answersBook(subject,chapterId).read<Answer?>(exerciseId.toString())
    /**
     * Answers are keyed by exerciseId, so a new answer to the same exercise replaces the old one.
     */
    override fun store(subject: Subject, chapterId: Int, exerciseId: Int, userAnswer: Answer) {
        answersBook(subject,chapterId).write(exerciseId.toString(), userAnswer)
    }
    override fun deleteAllAnswers(subject: Subject, chapterId: Int) {
        // The key list is read once before the loop, and each delete opens the book again by its
        // name.
        answersBook(subject,chapterId).allKeys.forEach {
            answersBook(subject,chapterId).delete(it)
        }
    }

    /**
     * The when has to cover every Subject value, so each new subject needs a prefix here.
     */
    private fun subjectPath(subject: Subject) = when(subject) {
        Subject.PHYSICS_I -> "physics_i"
    }

    /**
     * For PHYSICS_I this resolves to the book "physics_i/chapters".
     */
    private fun chaptersBook(subject: Subject): Book = Paper.book(subjectPath(subject) + "/chapters")

    /**
     * For chapter 3 of PHYSICS_I this resolves to "physics_i/theory/3".
     */
    private fun theorySectionsBook(subject: Subject, chapterId: Int): Book
                                                     = Paper.book(subjectPath(subject) + "/theory/$chapterId")

    private fun exercisesBook(subject: Subject, chapterId: Int): Book
                                                     = Paper.book(subjectPath(subject) + "/exercises/$chapterId")
    private fun answersBook(subj: Subject, chapId: Int): Book
                                                     = Paper.book(subjectPath(subj) + "/answers/$chapId")
    private fun usernotesBook(subj: Subject): Book
                                                     = Paper.book(subjectPath(subj) + "/usernotes")
    /**
     * One shared book holds the installed flag for every subject, keyed by the subject prefix.
     */
    private fun subjectsBook(): Book                 = Paper.book("config/installed")
}

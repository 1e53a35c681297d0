package ch.epfl.physiqueiepfl.config

import android.content.Context
import ch.epfl.physiqueiepfl.logic.JSONParser
import ch.epfl.physiqueiepfl.models.Chapter
import ch.epfl.physiqueiepfl.models.Exercise
import ch.epfl.physiqueiepfl.models.TheorySection
import ch.epfl.physiqueiepfl.providers.Database

/** Manages initial content from asset files.
 *
 * Check the local database and store there the first content if necessary. */
object ContentManager {
    /** Verifies database availability.
     *
     * The caller provides callbacks to display possible Toasts and Dialogs.
     *
     * @param context The activity or fragment context.
     * @param subject The subject specified in the AppConfig static class.
     * @param beforeInstall A callback against a <T> type object, containing a progress bar or
     *  dialog.
     * @param afterInstall A callback against the return object of [beforeInstall], used to stop
     *  progress indicators or close dialogs.
     * @param onError A callback against the return object of [beforeInstall], used to stop progress
     *  indicators or close dialogs, and the exception. */
    fun <T> checkContent(context: Context,
                 subject: Subject,
                 beforeInstall: () -> T,
                 afterInstall: (T) -> Unit,
                 onError: (Exception, T) -> Unit) {
        // Installation runs only when load gives null or false; otherwise no callback is ever
        // called.
        val installed = Database.load(subject)
        if (installed == null || installed == false) {
            // Let the caller show a progress indicator
            val progress = beforeInstall()
            // Any exception from parsing or storing goes to onError with the same progress object,
            // so the caller can always stop its indicator.
            try {
                // Course is not installed, start filling the database.
                when (subject) {
                    Subject.PHYSICS_I -> {
                        // The !! turns a null parse result into a NullPointerException, which
                        // reaches onError like any other failure.
                        val content = JSONParser.contentFromFile(context, "physics_i.json")
                        // Store chapters first, then sections, then exercises
                        for (chapter: Chapter in content!!.chapters) {
                            Database.store(subject, chapter)
                        }
                        for (section: TheorySection in content.sections) {
                            Database.store(subject, section)
                        }
                        for (exercise: Exercise in content.exercises) {
                            Database.store(subject, exercise)
                        }
                        // Mark the content as installed
                        Database.store(subject)
                        // Called only after every item and the installed marker are stored; never
                        // called when onError is.
                        afterInstall(progress)
                    }
                }
            } catch (e: Exception) {
                onError(e, progress)
            }
        }
    }

}

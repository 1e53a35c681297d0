/*
 * Lists the chapters of AppConfig.subject as cards, each with an image, a title and the share of
 * its exercises the user has answered. The cards are built once the activity exists, one per
 * chapter in the order Database.forEachChapter yields them, and are appended to the chapter list
 * layout. Tapping a card asks displayContent to show that chapter's exercise list.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.models.Chapter
import ch.epfl.physiqueiepfl.models.ImageCenterCrop
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.FragmentUpdater
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

class ExerciseChaptersFragment : Fragment(), FragmentUpdater {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercice_chapters, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so view is already inflated when view!! is used.
        Database.forEachChapter(AppConfig.subject) { chapter ->
            val chapterView = makeChapterCardView(chapter)
            view!!.findViewById<LinearLayout>(R.id.exercises_chapters_list).addView(chapterView)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun makeChapterCardView(chapter: Chapter): View {
        // The list is passed as parent only for layout parameters; attachToRoot is false because
        // the caller adds the card itself.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.card_exercise_chapter,
                        this.view!!.findViewById<LinearLayout>(R.id.exercises_chapters_list), false)

        val image = ImageProvider.getImage(context!!, chapter.imageName)
        ImageLoader.display(image, view.findViewById<ImageView>(R.id.chapter_image),
                listOf(ImageCenterCrop()), context!!)
        view.findViewById<TextView>(R.id.chapter_title).text = chapter.title

        val exercisesCount = Database.countExercises(AppConfig.subject, chapter.index)
        // Multiplying before dividing keeps integer precision: 7 answers of 20 exercises gives 700
        // / 20 = 35, whereas 7 / 20 * 100 would give 0. A chapter with no exercises shows 0
        // instead of dividing by zero.
        val progressPercent = if (exercisesCount > 0)
            Database.countUserAnswers(AppConfig.subject, chapter.index) * 100 / exercisesCount
        else 0
        view.findViewById<TextView>(R.id.progress_value).text = "$progressPercent %"
        view.findViewById<ProgressBar>(R.id.progress_bar).progress = progressPercent

        view.setOnClickListener {
            val act = activity
            if (act is AppCompatActivity) {
                // The listener captures chapter.index, and it does nothing if the host is not an
                // AppCompatActivity.
                displayContent(FragmentController.exerciseListFragment(chapter.index), act)
            }
        }
        return view
    }

}

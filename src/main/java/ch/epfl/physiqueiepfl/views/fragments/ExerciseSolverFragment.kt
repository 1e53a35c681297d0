/*
 * Shows one multiple-choice exercise whose chapter and exercise numbers come from the fragment
 * arguments. onActivityCreated loads the chapter and exercise from Database, fills the text and
 * image, and watches the sliding panel so its handle shows an arrow and a label. It then builds an
 * AnswersManager, whose showShuffled adds the answer cards and replays any stored answer, and
 * prepares the solution dialog that fab opens. A tap on a card stores an Answer, colours the
 * cards, locks them and reveals fab. The manager's userAnswer is shared with the panel listener,
 * which stops rewriting the handle label once an answer exists.
 */
package ch.epfl.physiqueiepfl.views.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.logic.Checker
import ch.epfl.physiqueiepfl.models.Answer
import ch.epfl.physiqueiepfl.models.Exercise
import ch.epfl.physiqueiepfl.models.ImageFitCenter
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.github.kexanie.library.MathView
import kotlinx.android.synthetic.main.card_answer_button.view.*
import kotlinx.android.synthetic.main.fragment_exercise_solver.*

class ExerciseSolverFragment : ContentFragment() {

    companion object {
        const val CHAPTER_NUMBER_KEY = "CHAPTER_NUMBER_KEY"
        const val EXERCISE_NUMBER_KEY = "EXERCISE_NUMBER_KEY"
    }

    // Null only when arguments is null; a missing key in a present bundle yields 0 from getInt.
    private val chapterNumber: Int? by lazy {
        arguments?.getInt(CHAPTER_NUMBER_KEY)
    }

    private val exerciseNumber: Int? by lazy {
        arguments?.getInt(EXERCISE_NUMBER_KEY)
    }

    private var answersManager: AnswersManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_solver, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // All three must be present because the body below unwraps them with !!.
        if (chapterNumber != null && exerciseNumber != null && context != null) {

            val chapter = Database.loadChapter(AppConfig.subject, chapterNumber!!)
            subtitle.text = chapter.title

            val exercise = Database.loadExercise(AppConfig.subject, chapterNumber!!, exerciseNumber!!)

            title.text = exercise.title
            mathview.setText(exercise.statement)
            question.setText(exercise.question)

            val image = ImageProvider.getImage(context!!, exercise.imageName)
            ImageLoader.display(image, this.image, listOf(ImageFitCenter()), getContext()!!)

            sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelSlide(panel: View?, slideOffset: Float) {}
                override fun onPanelStateChanged(panel: View?,
                                                 previousState: SlidingUpPanelLayout.PanelState?,
                                                 newState: SlidingUpPanelLayout.PanelState?) {

                    // EXPANDED gives a down arrow with the statement label; every other state,
                    // including null, gives an up arrow with the answer label.
                    val (imageId, textId) = when (newState) {
                        SlidingUpPanelLayout.PanelState.EXPANDED -> {
                            Pair(R.drawable.ic_keyboard_arrow_down_white_24dp, R.string.statement)
                        }
                        else -> {
                            Pair(R.drawable.ic_keyboard_arrow_up_white_24dp, R.string.toanswer)
                        }
                    }

                    context?.let {
                        drawer_image.setImageDrawable(ContextCompat.getDrawable(it, imageId))
                    }

                    // After an answer, drawer_text holds the correct/incorrect message set by
                    // displayDrawer, so the panel must not overwrite it.
                    if (answersManager?.userAnswer == null) {
                        drawer_text.text = getString(textId)
                    }
                }
            })

            answer_question.setText(exercise.question)

            val answer = Database.loadUserAnswer(
                    AppConfig.subject, chapterNumber!!, exerciseNumber!!)
            // The manager inflates the cards as it is built; they only appear in answer_injector
            // once showShuffled runs.
            answersManager = AnswersManager(exercise.answerSet, answer_injector, answer)
            answersManager?.showShuffled()
            setupSolutionView(exercise)
        }
    }

    override fun upButtonPressedHandler() {
        chapterNumber?.let {
            // Passes NO_SCROLL when the exercise number is unknown, so the list is not scrolled to
            // an exercise.
            val fragment =
                    FragmentController.exerciseListFragment(it, this.exerciseNumber ?: ExerciseListFragment.NO_SCROLL)
            displayContent(fragment, activity as AppCompatActivity)
        }
    }

    // Uses the same keys the lazy properties read from arguments.
    override fun saveState(bundle: Bundle) {
        chapterNumber?.let { bundle.putInt(CHAPTER_NUMBER_KEY, it) }
        exerciseNumber?.let { bundle.putInt(EXERCISE_NUMBER_KEY, it) }
    }

    override fun restoreState(bundle: Bundle) { }

    private fun setupSolutionView(exercise: Exercise) {
        // The dialog is built once, up front, and needs the fragment attached because of
        // activity!!.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.solution)
        builder.setPositiveButton(R.string.close) { dialog, _ -> dialog.dismiss() }

        val view = LayoutInflater.from(context!!).inflate(R.layout.view_solution, null)

        val mathview = view.findViewById<MathView>(R.id.mathview)
        mathview.setText(exercise.solution)
        builder.setView(view)

        val dialog = builder.create()

        fab.setOnClickListener { dialog.show() }
    }

    inner class AnswersManager(val answers: List<String>,
                               val holder: ViewGroup,
                               var userAnswer: Answer?) {

        /**
         * The first matching state spec wins: unchecked radios stay black and a checked radio
         * takes the success colour.
         */
        val successStateList = ColorStateList (
                arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)),
                intArrayOf(
                        Color.BLACK,
                        ContextCompat.getColor(context!!, R.color.success)))

        val errorStateList = ColorStateList (
                arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)),
                intArrayOf(
                        Color.BLACK,
                        ContextCompat.getColor(context!!, R.color.error)))

        /**
         * Cards keep the order of answers, so ix is the answer's position. They are inflated
         * unattached and only added later by showShuffled.
         */
        private val views = answers.mapIndexed { ix, value ->
            val card = LayoutInflater.from(context).inflate(R.layout.card_answer_button, holder, false)
            card.answer_mathview.setText(value)
            card.setOnClickListener { onSelectListener(card, ix) }
            card.radio.setOnClickListener { onSelectListener(card, ix) }
            card
        }

        /**
         * For answers ["a", "b", "c"], tapping the third card stores Answer(2). If that is
         * INCORRECT, card 2 turns red while views[0] is checked in green.
         */
        private fun onSelectListener(card: View, ix: Int) {
            val radio = card.radio
            selectRadio(radio)
            this.userAnswer = Answer(ix)
            // userAnswer was just assigned, so this block always runs here.
            userAnswer?.let {
                Database.store(AppConfig.subject, chapterNumber!!, exerciseNumber!!, it)
                verify(it, card)
            }
        }

        /**
         * Each radio lives in its own card, so checking one does not uncheck the others; this loop
         * does it by hand.
         */
        private fun selectRadio(choice: RadioButton) {
            radioButtons.forEach { it.isChecked = false }
            choice.isChecked = true
        }

        @SuppressLint("RestrictedApi")
        private fun verify(answer: Answer, answer_card: View) {
            // Any status other than INCORRECT is shown as correct.
            val status = Checker.verify(answer)
            context?.let { context ->
                if(status == Checker.Status.INCORRECT) {
                    updateCardColor(answer_card, errorStateList, R.color.error)
                    displayDrawer(R.string.incorrect, R.color.error, context)
                } else {
                    displayDrawer(R.string.correct, R.color.success, context)
                }
                // The first answer of the set is the correct one
                views[0].let {
                    updateCardColor(it, successStateList, R.color.success)
                    it.radio.isChecked = true
                    // Disabled radios ignore taps and card taps become no-ops, so the answer can't
                    // change after it is checked.
                    views.forEach { view ->
                        view.radio.isEnabled = false
                        view.setOnClickListener {}
                    }
                    // Showing fab gives access to the solution dialog built in setupSolutionView.
                    fab.visibility = View.VISIBLE
                }
            }
        }

        private fun updateCardColor(card: View, colorList: ColorStateList, legacyColorId: Int) {
            // buttonTintList is only available from API 21; older devices get a flat background
            // colour instead.
            if (Build.VERSION.SDK_INT >= 21) {
                card.radio.buttonTintList = colorList
            } else {
                card.radio.setBackgroundColor(
                        ContextCompat.getColor(context!!, legacyColorId))
            }

        }

        /**
         * Recolours the panel handle and writes the result message that the panel listener later
         * leaves untouched.
         */
        private fun displayDrawer(textId: Int, colorId: Int, context : Context) {
            dragView.setBackgroundColor(ContextCompat.getColor(context, colorId))
            drawer_text.text = getString(textId)
        }

        /**
         * Property initializers run in declaration order, so this must stay after views, or views
         * would still be null when it runs.
         */
        private val radioButtons = views.map { it.radio }

        fun showShuffled() {
            // Replays a stored answer: it re-checks that radio and runs verify, which colours and
            // locks the cards as after a live tap. pos must be a valid index into answers.
            userAnswer?.let { userAnswer ->
                views[userAnswer.pos].radio.isChecked = true
                verify(userAnswer, views[userAnswer.pos])
            }
            // shuffled returns a new list, so views keeps the original order that the indexes rely
            // on. Only the on-screen order is random, and it changes on each call.
            views.shuffled().forEach { holder.addView(it) }
        }

    }

}

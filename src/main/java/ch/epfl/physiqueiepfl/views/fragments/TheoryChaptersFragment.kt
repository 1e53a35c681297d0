package ch.epfl.physiqueiepfl.views.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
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
import ch.epfl.physiqueiepfl.views.AboutActivity
import ch.epfl.physiqueiepfl.views.supervisors.FragmentController
import ch.epfl.physiqueiepfl.views.supervisors.FragmentUpdater
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

/**
 * TheoryChaptersFragment displays the list of all the chapters of a theory.
 */
class TheoryChaptersFragment : Fragment(), FragmentUpdater
{
    /** List of all the spinners currently displayed */
    private val currentSpinners = mutableListOf<ProgressBar>()

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Without this call the fragment never receives onCreateOptionsMenu, so the About item is
        // not shown.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_theory_chapters, container, false)

    // --------------------------------------------- MENU STUFF -------------------------------------------------------

    enum class MenuItems
    {
        ABOUT
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?)
    {
        super.onCreateOptionsMenu(menu, inflater)

        // The item id is the enum ordinal, and onOptionsItemSelected matches on that same ordinal.
        // Adding an entry before ABOUT changes the id on both sides together.
        menu?.add(0, MenuItems.ABOUT.ordinal, 0, getString(R.string.about))
                ?.setIcon(R.drawable.ic_info_white_30dp)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        when (item?.itemId)
        {
            MenuItems.ABOUT.ordinal ->
            {
                val intent = Intent(context, AboutActivity::class.java)
                startActivity(intent)
                true
            }
            else                    -> super.onOptionsItemSelected(item)
        }

    // -------------------------------------------- LIST STUFF -------------------------------------------------------

    // when the activity is loaded, add a card for each chapter to the list
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        // get all the chapters of the current subject
        Database.forEachChapter (AppConfig.subject)
        { chapter ->

            val card = makeChapterCardView(chapter)

            // the main layout : linear layout holding the cards
            val chaptersList = view!!.findViewById<LinearLayout>(R.id.theory_chapters_list)

            // This relies on onCreateView having already run, because view!! throws if there is no
            // view.
            chaptersList.addView(card)
        }
    }

    /**
     * Makes the card/cell to display for each chapter
     */
    private fun makeChapterCardView(chapter : Chapter): View
    {
        val context = context!!

        // instantiate the card layout
        val card = LayoutInflater.from(context).inflate(R.layout.card_theory_chapter,
                                                        view!!.findViewById<LinearLayout>(R.id.theory_chapters_list),
                                                false)
        // load the image
        val image = ImageProvider.getImage(context, chapter.imageName)

        // set the image

        val imageView = card.findViewById<ImageView>(R.id.chapter_image)
        ImageLoader.display(image, imageView, listOf(ImageCenterCrop()), context)

        // set the title

        val titleView = card.findViewById<TextView>(R.id.chapter_title)

        titleView.text = chapter.title

        card.setOnClickListener {
            val loadingSpinner = card.findViewById<ProgressBar>(R.id.loading_spinner)

            // show the loading spinner
            displayLoading(loadingSpinner)

            // Any other host activity leaves the spinner visible with no fragment switch until
            // clearLoadingSpinners runs.
            if (activity is AppCompatActivity)
            {
                // fragment switch
                val nextFragment = FragmentController.theoryReaderFragment(chapter.index)
                displayContent(nextFragment, activity as AppCompatActivity)
            }
        }

        return card
    }


    // ----------------------------------------- LOADING THINGS -------------------------------------------------------

    /**
     * Displays the loading spinner of a given card view
     */
    private fun displayLoading(loadingSpinner: ProgressBar)
    {
        loadingSpinner.visibility = View.VISIBLE
        // Each click adds the spinner again, so the list can hold the same spinner more than once.
        // Hiding it twice is harmless.
        currentSpinners.add(loadingSpinner)
    }

    /**
     * Clears all the currently displayed loading spinners
     */
    fun clearLoadingSpinners()
    {
        for (spinner in currentSpinners)
            // INVISIBLE keeps the spinner's space in the card, so the layout does not shift.
            spinner.visibility = View.INVISIBLE
        // Emptied after hiding so later calls do not touch spinners of cards from a previous view.
        currentSpinners.clear()
    }
}

/*
 * Builds the about screen from three fixed lists (contributors, supporters and open-source
 * mentions), turning each entry into a card appended to its own LinearLayout in the activity
 * layout. onCreate sets the layout first, then runs one card method per entry in declaration
 * order, so cards appear in the same order as the lists. Each card method inflates its layout
 * against the target list without attaching it, fills its text views, wires an optional link, and
 * adds the card at the end. The up arrow in the action bar simply finishes the activity.
 */
package ch.epfl.physiqueiepfl.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.epfl.physiqueiepfl.R
import ch.epfl.physiqueiepfl.models.Contributor
import ch.epfl.physiqueiepfl.models.ImageCenterCrop
import ch.epfl.physiqueiepfl.models.ImagePlaceholder
import ch.epfl.physiqueiepfl.models.ImageTransform
import ch.epfl.physiqueiepfl.models.OpenSourceMention
import ch.epfl.physiqueiepfl.models.Supporter
import ch.epfl.physiqueiepfl.providers.ImageProvider
import ch.epfl.physiqueiepfl.views.supervisors.ImageLoader

/**
 * Activity 'About'
 */
class AboutActivity : AppCompatActivity() {
    /**
     * Core contributors to this app
     */
    private val contributors = listOf(
            Contributor("Marc Lenoir",
                    "marclenoir",
                    "Développeur Android",
                    "https://marclenoir.example"),
            Contributor("Paul Favre",
                    "paulfavre",
                    "Fondateur et leader",
                    "http://www.paulfavre.example/"),
            Contributor("Luc Perrin",
                    "lucperrin",
                    "Développeur iOS & UI design",
                    "http://lucperrin.example/"),
            Contributor("Hugo Meyer",
                    "hugomeyer",
                    "Graphiste",
                    null)
    )

    /**
     * Mentions
     */
    private val supporters = listOf(
            Supporter("Programme Enable",
                    "Projet financé par le fond Enable du Technology Transfer Office de l'EPFL",
                    "https://enable.epfl.ch/")
    )

    /**
     * Mentions of third-party open-source software dependencies
     */
    private val openSourceSoftware = listOf(
            OpenSourceMention("Kotlin",
                    "http://kotlinlang.org/"),
            OpenSourceMention("Glide",
                    "https://github.com/bumptech/glide"),
            OpenSourceMention("Paper",
                    "https://github.com/pilgr/Paper"),
            OpenSourceMention("MathView",
                    "https://github.com/kexanie/MathView"),
            OpenSourceMention("AndroidYoutubePlayer",
                    "https://github.com/PierfrancescoSoffritti/android-youtube-player"),
            OpenSourceMention("SlidingUpPanel",
                    "https://github.com/umano/AndroidSlidingUpPanel"),
            OpenSourceMention("SwipeActionAdapter",
                    "https://github.com/wdullaer/SwipeActionAdapter"),
            OpenSourceMention("TopSnackbar",
                    "https://github.com/AndreiD/TSnackBar"),
            OpenSourceMention("Klaxon",
                    "https://github.com/cbeust/klaxon")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the card loops, because every card method looks up its target list
        // with findViewById, and the cast to LinearLayout would fail if no layout were set yet.
        setContentView(R.layout.activity_about)
        // Shows the up arrow whose click is handled in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each call appends one card, so the first listed contributor ends up at the top of the
        // list and the last one at the bottom.
        for (c in contributors) {
            makeContributorCard(c)
        }
        for (s in supporters) {
            makeSupporterCard(s)
        }
        for (s in openSourceSoftware) {
            makeSoftwareCard(s)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // With a null item the id is null, matches none of the ids below, and the call falls
        // through to the default handling.
        val id = item?.itemId
        // The up arrow is matched against the app's own ids and against the framework home id.
        // Any match closes this screen and returns to the caller.
        if (id == R.id.home
                || id == R.id.homeAsUp
                || id == R.id.up
                || id == android.R.id.home) {
            finish()
            return true
        }
        // Ids other than the up ids, such as any other menu entries, get the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates the layout to a card listed on the about page and sets its properties
     */
    private fun makeContributorCard(contributor: Contributor) {
        // The parent is passed only so the card's root gets layout params from the list;
        // attachToRoot is false so inflate returns the card itself, which the lookups below and
        // the final addView rely on.
        val contributorCard = LayoutInflater.from(this)
                .inflate(
                        R.layout.card_contributor,
                        findViewById(R.id.about_person_list) as LinearLayout,
                        false
                )

        // Card title
        (contributorCard.findViewById(R.id.contributor_name) as TextView).text = contributor.name

        // Card subtitle
        (contributorCard.findViewById(R.id.contributor_role) as TextView).text = contributor.role

        // Card image
        contributor.photoName?.let {
            // Runs only when the contributor has a photo name; otherwise the image view keeps
            // whatever its layout defines.
            val img = ImageProvider.getImage(this, it)
            val imageView = contributorCard.findViewById(R.id.contributor_photo) as ImageView
            // The transforms are passed in list order, a center crop and a placeholder drawable,
            // with this activity as the context.
            ImageLoader.display(img, imageView,
                    listOf<ImageTransform>(ImageCenterCrop(), ImagePlaceholder(R.drawable.placeholder)), this)
        }

        // Website
        contributor.website?.let { website ->
            (contributorCard.findViewById(R.id.contributor_website_flag) as ImageView)
                    .visibility = View.VISIBLE
            // The listener is set on the whole card, not just the flag icon, and only when a
            // website exists; without one the card has no click action and the flag keeps its
            // layout visibility.
            contributorCard.setOnClickListener {
                // ACTION_VIEW with the parsed address leaves it to the system to pick an app that
                // can open it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
            }
        }

        (findViewById(R.id.about_person_list) as LinearLayout).addView(contributorCard)
    }

    /**
     * Inflates the layout to a card listed as supporter of the app and sets its properties
     */
    private fun makeSupporterCard(supporter: Supporter) {
        // Same pattern as the contributor card: the parent supplies layout params, and the card is
        // attached only by the addView at the end.
        val supporterCard = LayoutInflater.from(this)
                .inflate(
                        R.layout.card_supporter,
                        findViewById(R.id.about_support_list) as LinearLayout,
                        false
                )

        // Card title
        (supporterCard.findViewById(R.id.supporter_name) as TextView).text = supporter.name

        // Card description
        (supporterCard.findViewById(R.id.supporter_description) as TextView).text = supporter.description

        // Website
        supporter.website?.let { website ->
            (supporterCard.findViewById(R.id.supporter_website_flag) as ImageView)
                    .visibility = View.VISIBLE
            // As with contributors, a supporter without a website gets neither the flag nor a
            // click action.
            supporterCard.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
            }
        }

        (findViewById(R.id.about_support_list) as LinearLayout).addView(supporterCard)
    }

    /**
     * Inflates the layout to a card listed as 3rd party software mention and sets its properties
     */
    private fun makeSoftwareCard(software: OpenSourceMention) {
        // Unlike the other two card types, software cards have no website flag, and the click
        // listener is always set.
        val softwareCard = LayoutInflater.from(this)
                .inflate(
                        R.layout.card_software_mention,
                        findViewById(R.id.about_software_list) as LinearLayout,
                        false
                )

        // Card title
        (softwareCard.findViewById(R.id.software_name)
                as TextView).text = software.name

        // Website
        softwareCard.setOnClickListener {
            // The address is read from the mention when the card is tapped, not when the card is
            // built.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(software.website)))
        }

        (findViewById(R.id.about_software_list) as LinearLayout).addView(softwareCard)
    }
}

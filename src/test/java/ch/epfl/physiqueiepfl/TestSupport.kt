package ch.epfl.physiqueiepfl

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.views.MenuActivity
import io.paperdb.Paper
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs what the main looper holds: posted fragment transactions, view posts, dialogs. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the app as its launcher does. */
fun startMenu(): ActivityController<MenuActivity> = Robolectric.buildActivity(MenuActivity::class.java).setup()

fun MenuActivity.openTab(itemId: Int) {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = itemId
    idle()
}

/** The fragment shown in the phone layout's single pane. */
val MenuActivity.shown: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.fragment)

val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/** Empties the database: Paper keeps its books, and so their folders, for the whole process. */
fun resetDatabase() = Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }
        .let { (it.get(null) as MutableMap<*, *>).clear() }

/** Starts the app on an empty database. */
fun freshStart(): ActivityController<MenuActivity> {
    resetDatabase()
    return startMenu()
}

/** Runs each test on a freshly started app, closed after. */
abstract class AppTest {
    lateinit var controller: ActivityController<MenuActivity>
    val activity: MenuActivity get() = controller.get()
    val subject = AppConfig.subject

    @Before
    fun start() {
        controller = freshStart()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }
}

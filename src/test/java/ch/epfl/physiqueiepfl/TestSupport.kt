package ch.epfl.physiqueiepfl

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import ch.epfl.physiqueiepfl.views.MenuActivity
import io.paperdb.Paper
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

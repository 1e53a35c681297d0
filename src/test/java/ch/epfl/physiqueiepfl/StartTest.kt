package ch.epfl.physiqueiepfl

import ch.epfl.physiqueiepfl.config.AppConfig
import ch.epfl.physiqueiepfl.providers.Database
import ch.epfl.physiqueiepfl.views.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartInstallsContent() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        var chapters = 0
        Database.forEachChapter(AppConfig.subject) { chapters++ }
        assertEquals(2, chapters)
        assertEquals(true, Database.load(AppConfig.subject))
    }
}

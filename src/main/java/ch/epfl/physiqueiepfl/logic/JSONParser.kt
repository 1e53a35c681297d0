/*
 * Loads a bundled asset file into a ContentPackage in two passes: Klaxon parses the stream into a
 * generic JsonObject, then binds that object to the data class.
 */
package ch.epfl.physiqueiepfl.logic

import android.content.Context
import ch.epfl.physiqueiepfl.models.ContentPackage
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.IOException
import java.io.InputStream

/** JSON content file parser. */
object JSONParser {
    /** Create Content object from JSON asset file. */
    @Throws(IOException::class)
    fun contentFromFile(context: Context, filename:String): ContentPackage? {
        val stream: InputStream = context.assets.open(filename)
        val klaxon = Klaxon()
        // use closes the stream even if parsing throws.
        val json = stream.use { klaxon.parser(ContentPackage::class).parse(klaxon.toReader(it)) } as JsonObject
        return klaxon.fromJsonObject(json, ContentPackage::class.java, ContentPackage::class) as ContentPackage?
    }
}

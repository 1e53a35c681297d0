package ch.epfl.physiqueiepfl.providers

import android.content.Context
import android.graphics.Bitmap
import ch.epfl.physiqueiepfl.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * Store images in local and display in app when needed
 */
object ImageProvider {
    private const val IMAGE_EXT = ".png"
    private val IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG

    /**
     * Load image from name
     * @param imageName name of image file
     * @return file or resource id
     */
    fun getImage(context: Context, imageName: String): Any {
        val localFile = fromLocal(context, imageName)
        if (localFile.exists()) {
            // A stored local file takes precedence over a bundled drawable of the same name.
            return localFile
        }
        val id = context.resources.getIdentifier(imageName, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable matches, so the placeholder is used. The result
        // is either a File or an Int resource id, and callers must check which.
        return if (id == 0) R.drawable.placeholder else id
    }

    /**
     * Store image and return image name
     * @param bitmap image to store
     */
    fun storeImage(context: Context, bitmap: Bitmap): String? {
        // Compress image
        val byteOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(IMAGE_COMPRESS_FORMAT, 100, byteOutputStream)
        val bitmapBytes = byteOutputStream.toByteArray()
        // The name is the hash of the encoded bytes, so identical images share one file and
        // storing one again rewrites the same content.
        var newImageName = sha256(bitmapBytes)

        if (newImageName != null) {
            // Store image if name is determined
            val localFile = fromLocal(context, newImageName)
            try {
                localFile.createNewFile()
                FileOutputStream(localFile).use { outputStream -> outputStream.write(bitmapBytes) }
            } catch (e: Exception) {
                android.util.Log.e("ImageProvider", e.message!!)
                localFile.delete()
                // Return null on a failed write so no caller keeps a name without a file.
                newImageName = null
            }
        }
        return newImageName
    }

    /**
     * Delete image from given name
     * @param name name of image file
     */
    fun deleteImage(context: Context, name: String) {
        val localFile = fromLocal(context, name)
        // A name with no file is a no-op.
        if (localFile.exists()) localFile.delete()
    }

    private fun fromLocal(context: Context, imageName: String): File {
        return File(context.getExternalFilesDir("images"), imageName + IMAGE_EXT)
    }

    private fun sha256(base: ByteArray): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(base)
            // Each byte becomes two uppercase hex digits, e.g. 10 gives "0A" and -1 gives "FF", so
            // 32 digest bytes give a 64-character name.
            val hexString = hash.map { String.format("%02X", it) }.fold("") { acc, str -> acc + str }
            android.util.Log.d("ImageProvider", "Computed hash : $hexString")
            return hexString
        } catch (ex: java.lang.Exception) {
            android.util.Log.e("ImageProvider", "SHA-256 algorithm not found")
            return null
        }
    }
}

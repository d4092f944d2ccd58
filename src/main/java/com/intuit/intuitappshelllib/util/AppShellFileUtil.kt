/*
 * Loads a file bundled in the app's assets, either as a raw stream or read whole into a UTF-8
 * string; in the string form, failures to open or read yield null.
 */
package com.intuit.intuitappshelllib.util

import android.content.Context

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

/**Function to read the file from asset
 */
object AppShellFileUtil {
    @JvmStatic
    fun readFileFromAssets(pathInsideAssets: String, fileName: String, applicationContext:Context): String? {
        return try {
            val inputStream = readFileFromAssetsAsInputStream(pathInsideAssets, fileName, applicationContext)
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            inputStream.close()
            String(bytes, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readFileFromAssetsAsInputStream(pathInsideAssets: String,fileName: String,applicationContext: Context): InputStream {
        // Path and name are joined with no separator, so pathInsideAssets must end in a slash:
        // config/ and a.json open config/a.json.
        return applicationContext.assets.open(pathInsideAssets + fileName)
    }
}

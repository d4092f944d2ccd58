package com.intuit.spc.authorization.handshake.internal.flightrecorder

import java.io.File

/**
 * Log files in [directory] named `<n><suffix>`: appends go to file 0 until it passes [maxBytes], then the files
 * shift (0 -> 1 ...) and the oldest beyond [count] is dropped.
 */
class RollingFiles(private val directory: String, private val suffix: String, private val count: Int, private val maxBytes: Int) {

    private fun file(index: Int) = File(directory, "$index$suffix")

    @Synchronized
    fun appendBytes(output: ByteArray) {
        File(directory).mkdirs()
        val current = file(0)
        // Rolls only when file 0 exists and this append would pass maxBytes. A single output
        // larger than maxBytes still goes into a fresh file 0.
        if (current.exists() && current.length() + output.size > maxBytes) {
            // The oldest slot is cleared first so the rename into it can succeed.
            file(count - 1).delete()
            // Runs newest to oldest so no file is overwritten before it moves. For example, with
            // count 3: delete 2, move 1 to 2, then 0 to 1.
            for (index in count - 2 downTo 0) {
                val source = file(index)
                if (source.exists()) source.renameTo(file(index + 1))
            }
        }
        file(0).appendBytes(output)
    }

    val filenamesAndBytes: List<Pair<String, ByteArray?>>
        /**
         * Returns newest first (index 0) and skips missing files. A file that can't be read yields
         * null bytes instead of failing the whole list.
         */
        @Synchronized get() = (0 until count).map { file(it) }.filter { it.exists() }.map {
            it.name to try { it.readBytes() } catch (e: Exception) { null }
        }

    @Synchronized
    fun delete() {
        (0 until count).forEach { file(it).delete() }
    }
}

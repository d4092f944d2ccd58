/*
 * File helpers over app storage: private directories from Context.getDir, deletion of single
 * files, lists and whole trees, directory listing, and writing bitmaps or raw bytes. Both save
 * methods report success as a Boolean and print any exception instead of throwing it.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.graphics.Bitmap

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileHandler(val context: Context) {

    fun getDirectory(directoryName: String): File {
        return context.getDir(directoryName, Context.MODE_PRIVATE)
    }

    /**
     * A missing path does nothing, and the result of delete is ignored.
     */
    fun deleteFile(fileName: String){
        val file = File(fileName)
        if (file.exists())
            file.delete()
    }

    fun deleteDir(dir: File){
        dir.deleteRecursively()
    }

    /**
     * Returns null for a missing path or a non-directory; otherwise returns listFiles, which can
     * itself return null on an I/O error.
     */
    fun getFilesInDirectory(directory: File): Array<File>? {
        return if(!directory.exists() || !directory.isDirectory)
            null
        else
            directory.listFiles()
    }

    /**
     * A null bitmap returns false without touching the file. Otherwise any old file is deleted,
     * the bitmap is written as JPEG at quality 100, and true is set only after the stream closes
     * without an exception.
     */
    fun saveBitmap(bitmap: Bitmap?, saveToFile: File): Boolean{
        var isSuccessful = false
        try {
            if(bitmap != null) {
                if (saveToFile.exists())
                    saveToFile.delete()

                val fout = FileOutputStream(saveToFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                fout.flush()
                fout.close()
                isSuccessful = true
            }
        } catch (io: IOException){
            io.printStackTrace()
        } catch (e: Exception){
            e.printStackTrace()
        }

        return isSuccessful
    }

    /**
     * FileOutputStream truncates an existing file, so saveToFile is overwritten. Any exception
     * leaves the result false.
     */
    fun saveByteArray(byteArray: ByteArray, saveToFile: File): Boolean {
        var isSuccessful = false
        try {
            val buf = BufferedOutputStream(FileOutputStream(saveToFile))
            buf.write(byteArray)
            buf.flush()
            buf.close()
            isSuccessful = true
        } catch (io: IOException){
            io.printStackTrace()
        } catch (e: Exception){
            e.printStackTrace()
        }

        return isSuccessful
    }

    /**
     * Paths that do not exist are skipped, and delete failures are ignored.
     */
    fun deleteFiles(fileNameList: List<String>) {
        val deletedFile = arrayListOf<File>()
        fileNameList.forEach {
            val file = File(it)
            if (file.exists()) {
                file.delete()
                deletedFile.add(file)
            }
        }
    }
}

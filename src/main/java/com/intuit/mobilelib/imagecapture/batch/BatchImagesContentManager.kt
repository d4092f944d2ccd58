/*
 * Keeps batch-captured images as files named "<key>-<TYPE>.jpg" in two directories, one for
 * current captures and one for submitted ones. The current directory is mirrored in an in-memory
 * list of PictureItem, ordered newest key first. Each key's crop points and rotation live in one
 * of two BatchPreference stores, matching the directory its file sits in. loadSavedImages first
 * purges expired files and then rebuilds the list from disk. moveFileToSubmitDir calls it before
 * copying each RAWBYTE file and its crop data to the submitted side.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Bitmap

import com.intuit.mobilelib.imagecapture.common.FileHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.toByteArray
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

import java.io.File
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

class BatchImagesContentManager(
    val fileHandler: FileHandler,
    val batchPreferenceCurrent: BatchPreference,
    val batchPreferenceSubmitted: BatchPreference,
    val imageCaptureConfig: ImageCaptureConfig,
    val utils: Utils
) {
    /**
     * Constant names are written into file names by constructFileName and read back by
     * getImageType through enumValueOf, so renaming one changes the names on disk and makes
     * existing files of that type fail to parse.
     */
    enum class ImageType {
        RAW,
        CROPPED,
        THUMBNAIL,
        RAWBYTE,
    }

    /**
     * Each name becomes a directory suffix, giving "BatchCapture_CURRENT" and
     * "BatchCapture_SUBMITTED".
     */
    internal enum class ImageStatus {
        CURRENT,
        SUBMITTED,
    }

    private val BATCH_CAPTURE_DIR = "BatchCapture"

    /**
     * Only the single-argument add keeps the descending key order; add(index, element) is not
     * overridden, so addByKey's insert at 0 bypasses the sort. contains matches on key alone, not
     * on equality.
     */
    private val imageList = object : ArrayList<PictureItem>() {
        // Inserts at the sorted position so the list stays ordered newest first
        override fun add(pictureItem: PictureItem): Boolean {
            // binarySearch returns the match index or -(insertion point) - 1, and inv() turns the
            // latter back into the insertion point: inserting key 2000 into [3000, 1000] gives -2,
            // inverted to 1.
            val index = Collections.binarySearch(this, pictureItem, getSortComparator())
            super.add(if (index < 0) index.inv() else index, pictureItem)
            return true
        }

        override fun removeAt(index: Int): PictureItem {
            return super.removeAt(index)
        }

        override val size: Int
            get() = super.size

        override fun lastIndexOf(element: PictureItem): Int {
            return super.lastIndexOf(element)
        }

        override fun indexOf(element: PictureItem): Int {
            return super.indexOf(element)
        }

        override fun contains(element: PictureItem): Boolean {
            return any {
                it.key == element.key
            }
        }

        override fun remove(element: PictureItem): Boolean {
            return super.remove(element)
        }
    }

    /**
     * Ages each file by lastModified against the configured maximum live time in seconds. A file
     * over the limit is deleted together with its key's entries in both preference stores. Its key
     * is then recorded, so later files of that key in the listing are deleted without an age
     * check. Example: with a limit of 3600, an age of 3,600,900 ms truncates to 3600 s and the
     * file is kept.
     */
    private fun deleteExpiredFiles(directory: File) {
        val files = fileHandler.getFilesInDirectory(directory)

        val purgedFileKeys = HashSet<String>()
        files?.forEach {
            val filePath = it.absolutePath
            val fileKey = getKey(filePath)
            if (purgedFileKeys.contains(fileKey)) {
                fileHandler.deleteFile(it.absolutePath)
            } else {
                val diff = Date().time - it.lastModified()
                if (TimeUnit.MILLISECONDS.toSeconds(diff) > imageCaptureConfig.batchCaptureMaximumLiveTime) {
                    fileHandler.deleteFile(it.absolutePath)
                    purgedFileKeys.add(fileKey)
                    batchPreferenceCurrent.deleteItem(fileKey)
                    batchPreferenceSubmitted.deleteItem(fileKey)
                }
            }
        }
    }

    private fun constructAbsoluteFilePath(directory: File, imageName: String): String {
        return File(directory, imageName).absolutePath
    }

    /**
     * Key 1700 with THUMBNAIL gives "1700-THUMBNAIL.jpg".
     */
    private fun constructFileName(key: String, imageType: ImageType): String {
        return "$key-${imageType.name}.jpg"
    }

    private fun deleteAllVarietiesFiles(key: String) {
        // Builds one absolute path per ImageType in the current directory, so all four variants of
        // the key go to deleteFiles in one call.
        val listFile = getFileNameVarieties(key).map {
            constructAbsoluteFilePath(photoDirectory, it)
        }

        fileHandler.deleteFiles(listFile)
    }

    private fun generateFileName(imageType: ImageType): String {
        return constructFileName(generateKey(), imageType)
    }

    private fun getFileNameVarieties(key: String): List<String> {
        val fileNameList = mutableListOf<String>()

        for (imageType in ImageType.values()) {
            val finalName = constructFileName(key, imageType)
            fileNameList.add(finalName)
        }
        return fileNameList
    }

    /**
     * Takes the text between the last slash and the last dash, so "/x/1700-RAW.jpg" yields "1700".
     * A name with no dash after its last slash makes substring throw.
     */
    private fun getKey(absolutePath: String): String {
        return absolutePath.substring(
            absolutePath.lastIndexOf("/") + 1,
            absolutePath.lastIndexOf("-")
        )
    }

    /**
     * Resolved through fileHandler on every access rather than cached.
     */
    private val photoDirectory: File
        get() = getPhotoDirectory(ImageStatus.CURRENT)

    // Orders items by the timestamp in their key, newest first
    private fun getSortComparator(): Comparator<PictureItem> {
        return object : Comparator<PictureItem> {
            override fun compare(f1: PictureItem, f2: PictureItem): Int {
                // Swapping the arguments makes the order descending: comparing key 2000 with key
                // 1000 is negative, so 2000 sorts first. Keys must parse as Long, otherwise toLong
                // throws.
                return Date(f2.key.toLong()).compareTo(Date(f1.key.toLong()))
            }
        }
    }

    private val submittedPhotoDirectory: File
        get() = getPhotoDirectory(ImageStatus.SUBMITTED)

    /**
     * Bitmap overload, saved through saveBitmap under the given type.
     */
    fun addByKey(key: String, bitmap: Bitmap, imageType: ImageType): Boolean {
        return addByKey(key, bitmap, null, imageType)
    }

    /**
     * Existence is checked first so that a directory not yet created is skipped.
     */
    fun deleteExpiredFiles() {
        if (photoDirectory.exists()) {
            deleteExpiredFiles(photoDirectory)
        }

        if (submittedPhotoDirectory.exists()) {
            deleteExpiredFiles(submittedPhotoDirectory)
        }
    }

    /**
     * Clears the current directory and its preferences but leaves imageList untouched until the
     * next loadSavedImages.
     */
    fun deleteFilesInCurrentDir() {
        fileHandler.deleteDir(photoDirectory)
        batchPreferenceCurrent.deleteAll()
    }

    fun deleteSubmittedFileWithId(id: String) {
        // The preference entry is deleted only when the RAWBYTE file exists, because let runs only
        // on a non-null file.
        getSubmittedFileWithId(id)?.let {
            fileHandler.deleteFile(it.absolutePath)
            batchPreferenceSubmitted.deleteItem(id)
        }
    }

    fun findItemByKey(key: String): PictureItem? {
        for (item in imageList) {
            if (item.key.contentEquals(key)) {
                return item
            }
        }
        return null
    }

    /**
     * Current time in milliseconds as text, which keeps keys numeric as the comparator requires;
     * two calls within the same millisecond return the same key.
     */
    fun generateKey(): String {
        return System.currentTimeMillis().toString()
    }

    fun getExtension(filePath: String): String {
        // Returns the text after the last dot, or an empty string when there is no dot or the dot
        // ends the path: "a.jpg" gives "jpg", while "a." and "a" give nothing.
        val dotIndex = filePath.lastIndexOf(".")
        return if (dotIndex >= 0 && dotIndex != filePath.length - 1) {
            filePath.substring(dotIndex + 1)
        } else {
            ""
        }
    }

    fun getImageList(): List<PictureItem> {
        // Returns a new list so callers cannot reorder imageList; the PictureItems inside are
        // shared.
        return imageList.toList()
    }

    fun getImageType(filePath: String): ImageType {
        // Reads the text between the last dash and the last dot, so "1700-CROPPED.jpg" gives
        // CROPPED. A suffix that is not a constant name makes enumValueOf throw
        // IllegalArgumentException.
        val lastDashIndex = filePath.lastIndexOf("-")
        val lastDotIndex = filePath.lastIndexOf(".")
        val imageTypeStr: String = filePath.substring(lastDashIndex + 1, lastDotIndex)
        return enumValueOf<ImageType>(imageTypeStr)
    }

    fun getSubmittedByteArrayWithId(id: String): ByteArray? {
        // A missing file yields null. Otherwise the file's bytes go through
        // generateFinalImageOutput with this id's crop points and rotation from the submitted
        // store and the configured target resolution.
        return getSubmittedFileWithId(id)?.let {
            val cropPoints = batchPreferenceSubmitted.getCropPoints(id)
            val rotation = batchPreferenceSubmitted.getRotation(id)

            return utils.generateFinalImageOutput(
                it.toByteArray(),
                cropPoints,
                rotation.toFloat(),
                imageCaptureConfig.targetImageResolution,
                "None"
            )
        }
    }

    fun getSubmittedFileWithId(id: String): File? {
        // moveFileToSubmitDir writes only the RAWBYTE variant into the submitted directory, so
        // that is the one name looked up.
        val imageFileName = constructFileName(id, ImageType.RAWBYTE)
        val imageFilePath = constructAbsoluteFilePath(submittedPhotoDirectory, imageFileName)

        val imageFile = File(imageFilePath)
        return if (!imageFile.exists()) null else imageFile
    }

    fun getSubmittedImageFileIds(): List<String> {
        // Gives one id per file via getKey, so a key with several files repeats; a null listing
        // gives an empty list.
        return fileHandler.getFilesInDirectory(submittedPhotoDirectory)?.asList()?.map {
            getKey(it.absolutePath)
        } ?: emptyList()
    }

    fun getSubmittedImageFileList(): List<File> {
        return fileHandler.getFilesInDirectory(submittedPhotoDirectory)?.asList() ?: emptyList()
    }

    fun loadSavedImages() {
        // Expired files are purged first so they never enter the rebuilt list.
        deleteExpiredFiles()

        val images = fileHandler.getFilesInDirectory(photoDirectory)
        val imageHashMap = HashMap<String, PictureItem>()

        images?.forEach {
            val extension = getExtension(it.absolutePath)
            // getImageType runs before the jpg check, so every file in the current directory,
            // whatever its extension, needs a valid "-TYPE." suffix.
            val imageType = getImageType(it.absolutePath)
            val key = getKey(it.absolutePath)

            if (extension == "jpg") {
                // The map groups the up to four files of one key into a single PictureItem. Crop
                // points and rotation are reread from the current store for each file, with the
                // same values each time.
                if (!imageHashMap.containsKey(key)) {
                    imageHashMap[key] = PictureItem(getKey(it.absolutePath))
                }
                val pictureItem = imageHashMap[key]!!

                when (imageType) {
                    ImageType.CROPPED -> pictureItem.croppedFile = it
                    ImageType.RAW -> pictureItem.rawFile = it
                    ImageType.THUMBNAIL -> pictureItem.thumbnailFile = it
                    ImageType.RAWBYTE -> pictureItem.rawByte = it
                }
                pictureItem.cropPoints = batchPreferenceCurrent.getCropPoints(key)
                pictureItem.rotation = batchPreferenceCurrent.getRotation(key)

                imageHashMap[key] = pictureItem
            }
        }

        // Re-adding through the sorted add leaves imageList ordered newest key first, whatever the
        // map's iteration order.
        val pictureItemList = imageHashMap.values
        imageList.clear()
        for (item in pictureItemList) {
            if (!imageList.contains(item)) {
                imageList.add(item)
            }
        }
    }

    fun moveFileToSubmitDir() {
        // Reloads from disk first so that items saved since the last load are included. Only items
        // with a RAWBYTE file are copied, and the source files stay in the current directory.
        loadSavedImages()

        for (item in imageList) {
            val rawByte = item.rawByte
            rawByte?.let {
                val fileName = constructFileName(item.key, ImageType.RAWBYTE)
                val filePath = constructAbsoluteFilePath(submittedPhotoDirectory, fileName)
                val file = File(filePath)
                fileHandler.saveByteArray(it.toByteArray(), file)
                batchPreferenceSubmitted.saveCropPoints(item.key, item.cropPoints)
                batchPreferenceSubmitted.saveRotation(item.key, item.rotation)
            }
        }
    }

    fun purgeSavedImages() {
        // Resets memory and disk for both stages: the list, both directories and both preference
        // stores.
        imageList.clear()

        fileHandler.deleteDir(photoDirectory)
        fileHandler.deleteDir(submittedPhotoDirectory)

        batchPreferenceCurrent.deleteAll()
        batchPreferenceSubmitted.deleteAll()
    }

    fun remove(key: String) {
        // Holds the list's monitor, as addByKey does. The preference entry is deleted even when no
        // item with that key is in the list.
        synchronized(imageList) {
            val existingItem = findItemByKey(key)
            if (existingItem != null) {
                imageList.remove(existingItem)
                deleteAllVarietiesFiles(key)
            }
            batchPreferenceCurrent.deleteItem(key)
        }
    }

    private fun getPhotoDirectory(imageStatus: ImageStatus): File {
        val fileName = "${BATCH_CAPTURE_DIR}_${imageStatus.name}"
        return fileHandler.getDirectory(fileName)
    }

    fun addByKey(key: String, byteArray: ByteArray): Boolean {
        // Byte-array overload, always stored as RAWBYTE.
        return addByKey(key, null, byteArray, ImageType.RAWBYTE)
    }

    fun addByKey(
        key: String,
        bitmap: Bitmap?,
        byteArray: ByteArray?,
        imageType: ImageType
    ): Boolean {
        val fileName = constructFileName(key, imageType)
        val filePath = constructAbsoluteFilePath(photoDirectory, fileName)

        val file = File(filePath)
        // The bitmap is tried first and the byte array only when bitmap is null; with both null,
        // nothing is written and isSaved is false.
        val isSaved =
            bitmap?.let {
                fileHandler.saveBitmap(it, file)
            } ?: byteArray?.let {
                fileHandler.saveByteArray(it, file)
            }
            ?: false

        // The list changes only after the file is written, so a failed save leaves no item. A new
        // key is inserted at index 0 through the non-sorting add(index, element), while an
        // existing item just gets the file for this type.
        if (isSaved) {
            synchronized(imageList) {
                var pictureItem = findItemByKey(key)
                if (pictureItem == null) {
                    pictureItem = PictureItem(key)
                    imageList.add(0, pictureItem)
                }
                when (imageType) {
                    ImageType.CROPPED -> pictureItem.croppedFile = file
                    ImageType.RAW -> pictureItem.rawFile = file
                    ImageType.THUMBNAIL -> pictureItem.thumbnailFile = file
                    ImageType.RAWBYTE -> pictureItem.rawByte = file
                }
            }
            return true
        }
        return false
    }
}

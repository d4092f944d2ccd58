/*
 * Stores captured images of four types (raw, cropped and thumbnail bitmaps, and raw bytes) under
 * string keys by delegating to batchImagesContentManager, and reports outcomes to registered
 * Listeners. Every save goes through savedImage, which picks a key, writes either on the caller's
 * thread or on a new Thread, and posts a done or fail callback through utils.getHandler(). The
 * async load and the submit follow the same pattern: work on the manager, then a posted callback.
 * Because callbacks are posted rather than called directly, listeners are never invoked from
 * inside the method that triggered them.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.content.Context
import android.graphics.Bitmap
import com.intuit.mobilelib.imagecapture.common.BaseObservable
import com.intuit.mobilelib.imagecapture.common.Utils

class ReadWriteBatchImagesUseCase(
        val context: Context,
        val batchImagesContentManager: BatchImagesContentManager,
        val utils: Utils
) : BaseObservable<ReadWriteBatchImagesUseCase.Listener>() {

    /**
     * Reads the manager's list without calling loadSavedImages first; loadSavedImages below loads
     * and then returns the list.
     */
    fun getImageList(): List<PictureItem> = batchImagesContentManager.getImageList()

    /**
     * When key is null, a fresh key from generateKey is used; the returned key is the one later
     * passed to onSaveBitmapDone or onSaveBitmapFail.
     */
    fun saveRawBitmap(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.RAW, false)

    fun saveCroppedBitmap(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.CROPPED, false)

    /**
     * Key is non-null here, unlike the bitmap savers, so no key is ever generated for raw bytes.
     */
    fun saveRawByte(key: String, byteArray: ByteArray): String =
            savedImage(key, null, byteArray, BatchImagesContentManager.ImageType.RAWBYTE, false)

    fun saveThumbnailBitmap(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.THUMBNAIL, false)

    /**
     * Blocking variant: it loads on the calling thread and returns the list directly, without
     * notifying listeners.
     */
    fun loadSavedImages(): List<PictureItem> {
        batchImagesContentManager.loadSavedImages()
        return batchImagesContentManager.getImageList()
    }

    fun loadSavedImagesAsync() {
        // Runs off the caller's thread, so the result reaches callers only through
        // onSavedImagesLoaded, posted via the handler.
        Thread {
            batchImagesContentManager.loadSavedImages()
            val thumbnailList = batchImagesContentManager.getImageList()
            notifySavedImagesLoaded(thumbnailList)
        }.start()
    }

    /**
     * Removal is by key alone, so any PictureItem carrying the same key removes the same entry.
     */
    fun deleteSavedImage(pictureItem: PictureItem) {
        batchImagesContentManager.remove(pictureItem.key)
    }

    /**
     * Returns the key at once, before the background write finishes; success or failure arrives
     * later through the listener.
     */
    fun savedCroppedBitmapAsync(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.CROPPED, true)

    fun saveRawBitmapAsync(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.RAW, true)

    fun savedThumbnailBitmapAsync(key: String? = null, bitmap: Bitmap): String =
            savedImage(key, bitmap, null, BatchImagesContentManager.ImageType.THUMBNAIL, true)

    fun saveRawByteAsync(key: String, byteArray: ByteArray): String =
            savedImage(key, null, byteArray, BatchImagesContentManager.ImageType.RAWBYTE, true)

    fun submitAndDeleteFilesAsync() {
        // The move runs before the delete on the same thread; since neither call's result is
        // checked, onFileSubmitted is posted whenever both calls return.
        Thread {
            batchImagesContentManager.moveFileToSubmitDir()
            batchImagesContentManager.deleteFilesInCurrentDir()
            utils.getHandler().post {
                listeners.forEach { listener ->
                    listener.onFileSubmitted()
                }
            }
        }.start()
    }

    private fun savedImage(
            key: String?,
            bitmap: Bitmap?,
            byteArray: ByteArray?,
            imageType: BatchImagesContentManager.ImageType,
            async: Boolean
    ): String {
        // Resolved once, before any thread starts, so the background write and the returned value
        // always use the same key.
        val internalKey = key ?: batchImagesContentManager.generateKey()
        if (async) {
            Thread {
                // A non-null bitmap wins over byteArray; if both are null, nothing is written and
                // the fail callback is posted.
                val result =
                        if (bitmap != null) batchImagesContentManager.addByKey(internalKey, bitmap, imageType)
                        else if (byteArray != null) batchImagesContentManager.addByKey(internalKey, byteArray)
                        else false
                if (result) {
                    utils.getHandler().post {
                        listeners.forEach { listener ->
                            listener.onSaveBitmapDone(internalKey, imageType)
                        }
                    }
                } else {
                    utils.getHandler().post {
                        listeners.forEach { listener ->
                            listener.onSaveBitmapFail(internalKey, imageType)
                        }
                    }
                }

            }.start()
        } else {

            // Same choice as the async branch, but it runs on the caller's thread; callbacks are
            // still posted, so listeners are not invoked inline from this call.
            if (if (bitmap != null) batchImagesContentManager.addByKey(internalKey, bitmap, imageType)
                    else if (byteArray != null) batchImagesContentManager.addByKey(internalKey, byteArray)
                    else false) {
                utils.getHandler().post {
                    listeners.forEach { listener ->
                        listener.onSaveBitmapDone(internalKey, imageType)
                    }
                }
            } else {
                utils.getHandler().post {
                    listeners.forEach { listener ->
                        listener.onSaveBitmapFail(internalKey, imageType)
                    }
                }
            }
        }
        return internalKey
    }

    /**
     * Posts instead of calling listeners directly, so a caller on a background thread, as in
     * loadSavedImagesAsync, hands delivery to the handler's thread.
     */
    fun notifySavedImagesLoaded(thumbnailList: List<PictureItem>) {
        utils.getHandler().post {
            listeners.forEach { listener ->
                listener.onSavedImagesLoaded(thumbnailList)
            }
        }
    }

    /**
     * Keys come from the manager's current list, so the result reflects whatever getImageList
     * holds when this is called.
     */
    fun getSubmittedFilesIds(): List<String> = getImageList().map { it.key }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Listener {
        fun onSaveBitmapDone(key: String, imageType: BatchImagesContentManager.ImageType) {}
        fun onSaveBitmapFail(key: String, imageType: BatchImagesContentManager.ImageType) {}
        fun onFileSubmitted() {}
        fun onSavedImagesLoaded(thumbnailList: List<PictureItem>) {}
    }
}

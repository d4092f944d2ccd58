/*
 * Wraps BatchImagesContentManager with calls to purge all saved images, delete or read submitted
 * images by id, and list submitted ids with the highest number first. Each blocking call has an
 * Async twin that runs it on a newly started Thread and then invokes the callback on that same
 * background thread, so the caller has to move any UI work in the callback to the main thread.
 */
package com.intuit.mobilelib.imagecapture.common

import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager

class ImageCaptureFileManager(val batchImagesContentManager: BatchImagesContentManager){

    fun deleteAllCachedImages(){
        batchImagesContentManager.purgeSavedImages()
    }

    /**
     * The purge finishes before the callback runs; if the purge throws, the callback is skipped
     * and the exception ends the worker thread.
     */
    fun deleteAllCachedImagesAsync(callback: () -> Unit) {
        val asyncThread = Thread(Runnable {
            run {
                deleteAllCachedImages()
                callback.invoke()
            }
        })
        asyncThread.start()
    }

    fun deleteImageWithID(id: String){
        batchImagesContentManager.deleteSubmittedFileWithId(id)
    }

    fun deleteImageWithIDAsync(id: String, callback: () -> Unit) {
        val asyncThread = Thread(Runnable {
            run {
                deleteImageWithID(id)
                callback.invoke()
            }
        })
        asyncThread.start()
    }

    /**
     * Deletes ids one at a time in list order; an empty list makes no calls, and a throw stops the
     * remaining deletions.
     */
    fun deleteImageWithIDs(ids: List<String>){
        for(id in ids){
            batchImagesContentManager.deleteSubmittedFileWithId(id)
        }
    }

    fun deleteImageWithIDsAsync(ids: List<String>, callback: () -> Unit) {
        val asyncThread = Thread(Runnable {
            run {
                deleteImageWithIDs(ids)
                callback.invoke()
            }
        })
        asyncThread.start()
    }

    fun getImageByteWithID(id: String): ByteArray? {
        return batchImagesContentManager.getSubmittedByteArrayWithId(id)
    }

    /**
     * The callback gets exactly what getImageByteWithID returns, null included, on the worker
     * thread.
     */
    fun getImageByteWithIDAsync(id: String, callback: (ByteArray?) -> Unit) {
        val asyncThread = Thread(Runnable {
            run {
                val result = getImageByteWithID(id)
                callback.invoke(result)
            }
        })
        asyncThread.start()
    }

    fun getReviewedImageIDs(): List<String> {
        // Ids are sorted as numbers, so a non-numeric id throws NumberFormatException;
        // ["3","10","2"] becomes ["10","3","2"], where string order would put "2" first.
        return batchImagesContentManager.getSubmittedImageFileIds().sortedBy { it.toLong() }.reversed()
    }

    fun getReviewedImageIDsAsync(callback: () -> Unit) {
        val asyncThread = Thread(Runnable {
            run {
                getReviewedImageIDs()
                callback.invoke()
            }
        })
        asyncThread.start()
    }



}

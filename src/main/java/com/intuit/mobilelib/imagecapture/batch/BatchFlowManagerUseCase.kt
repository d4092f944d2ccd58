package com.intuit.mobilelib.imagecapture.batch

class BatchFlowManagerUseCase private constructor() {
    /**
     * Get if the capture is saving or not
     */
    var isImageSaving = false
        private set

    interface OnImageCapturedStatusChanged {
        /**
         * Callback when image capture status changes
         */
        fun imageChangeUpdated()
    }

    companion object {
        private var instance: BatchFlowManagerUseCase? = null
        private var imageCaptureStatusChanged: ArrayList<OnImageCapturedStatusChanged>? = null
            private set(value) {
                field = value
            }

        /**
         * Gets the current instance, creating a new one if null
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): BatchFlowManagerUseCase? {
            if (instance == null) {
                instance = BatchFlowManagerUseCase()
                // The listener list is shared by the companion and created only here, so add or
                // remove before the first getInstance call throws on the null list.
                imageCaptureStatusChanged = arrayListOf()
            }

            return instance
        }

        /**
         * Force set the instance
         */
        @JvmStatic
        fun setInstance(batchFlowManager: BatchFlowManagerUseCase?) {
            // Replacing the instance does not reset the listener list, so existing subscribers
            // stay registered.
            instance = batchFlowManager
        }
    }

    /**
     * Remove a change when you unsubscribe
     */
    fun removeOnImageCapturedStatusChanged(listener: OnImageCapturedStatusChanged?) {
        imageCaptureStatusChanged!!.remove(listener)
    }

    /**
     * Sets a callback to the state of the flow
     */
    fun setOnImageCapturedStatusChanged(listener: OnImageCapturedStatusChanged) {
        imageCaptureStatusChanged!!.add(listener)
    }

    /**
     * Sets the flow if we are saving or not
     */
    fun updateImageSaving(isImageSaving: Boolean) {
        synchronized(this@BatchFlowManagerUseCase) {
            this.isImageSaving = isImageSaving
            if (!isImageSaving) {
                // Listeners fire only when saving goes from any state to false, and they run
                // inside the lock on this instance, so a listener that blocks also blocks other
                // updateImageSaving callers.
                for (listener in ArrayList(imageCaptureStatusChanged!!)) {
                    listener.imageChangeUpdated()
                }
            }
        }
    }
}

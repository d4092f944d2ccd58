/*
 * Callbacks an image preview uses to report send, cancel, done or retake.
 */
package com.intuit.mobilelib.imagecapture;

import java.util.List;

public interface ImagePreviewListener {
    void onBatchImageSend(List<String> batchInfo);
    void onImagePreviewCancel();
    void onImagePreviewDone(ImageData imageData);
    void onImagePicRetake();
}

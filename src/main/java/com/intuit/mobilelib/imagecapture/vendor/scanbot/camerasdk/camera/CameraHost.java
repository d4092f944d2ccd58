/*
 * Adapts a camera host to this library by fixing the preview format to NV21, sizing the preview
 * and picture from the supplied CameraParameters, and handing each saved image to the registered
 * picture callbacks. The preview size follows the chosen picture size: the largest picture size
 * sets the aspect ratio that the preview must match.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.Logger;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.LoggerProvider;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap.Utils;

import java.util.LinkedHashSet;
import java.util.Set;

class CameraHost extends SimpleCameraHost {
    /**
     * LinkedHashSet keeps callbacks in registration order and ignores a second add of the same
     * one; add, remove and saveImage all lock on this set.
     */
    private final Set<PictureCallback> pictureCallbacks = new LinkedHashSet<PictureCallback>();
    private CameraParameters cameraParameters;
    private final Logger logger = LoggerProvider.getLogger();

    /**
     * Create a new CameraHost bound to the given Context.
     */
    public CameraHost(Context context, CameraParameters parameters) {
        super(context);
        cameraParameters = parameters;
    }

    public void addPictureCallback(PictureCallback pictureCallback) {
        logger.logMethod();
        // Throwing null raises a NullPointerException, so a null callback is rejected up front.
        if (pictureCallback == null)
            throw null;
        else {
            synchronized (pictureCallbacks) {
                pictureCallbacks.add(pictureCallback);
                return;
            }
        }
    }

    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        logger.logMethod();
        super.adjustPreviewParameters(parameters);

        // Applied after the superclass adjustments, so NV21 overrides whatever preview format they
        // set.
        parameters.setPreviewFormat(ImageFormat.NV21);

        return parameters;
    }

    protected Camera.Size findPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        logger.logMethod();

        Camera.Size pictureSize = Utils.getLargestPictureSize(parameters, cameraParameters);
        // For example, a 4000x3000 picture size gives a ratio of about 1.333, so only 4:3 preview
        // sizes are considered.
        double previewRatio = (double) pictureSize.width / (double) pictureSize.height;

        return Utils.getLargestSizeWithAspectRatioMatch(parameters.getSupportedPreviewSizes(), previewRatio, cameraParameters);
    }

    public Camera.Size getPictureSize(PictureTransaction pictureTransaction, Camera.Parameters parameters) {
        logger.logMethod();
        return Utils.getLargestPictureSize(parameters, cameraParameters);
    }

    /**
     * Final, so subclasses change preview sizing through findPreviewSize; the width and height
     * arguments are not used there.
     */
    public final Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        logger.logMethod();
        return findPreviewSize(displayOrientation, width, height, parameters);
    }

    public RecordingHint getRecordingHint() {
        return RecordingHint.STILL_ONLY;
    }

    public void removePictureCallback(PictureCallback pictureCallback) {
        logger.logMethod();
        synchronized (pictureCallbacks) {
            pictureCallbacks.remove(pictureCallback);
        }
    }

    public void saveImage(PictureTransaction pictureTransaction, byte[] imageData, int imageOrientation) {
        logger.logMethod();
        // Callbacks run while the lock is held, so add or remove from another thread waits until
        // every callback has returned.
        synchronized (pictureCallbacks) {
            for (PictureCallback pictureCallback : pictureCallbacks)
                pictureCallback.onPictureTaken(imageData, imageOrientation);
        }
    }

    public boolean useFullBleedPreview() {
        return true;
    }
}

package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap;

import android.hardware.Camera;

import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.CameraParameters;

import java.util.List;

/**
 * Camera parameter helpers.
 */
public class Utils {

    public static boolean isFlashSupported(Camera.Parameters parameters) {
        List<String> modes = parameters != null ? parameters.getSupportedFlashModes() : null;
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void enableAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /**
     * The largest supported picture size whose pixel count stays within the configured maximum
     * resolution (no limit when the maximum is 0 or less).
     */
    public static Camera.Size getLargestPictureSize(Camera.Parameters parameters, CameraParameters cameraParameters) {
        return largest(parameters.getSupportedPictureSizes(), -1, cameraParameters);
    }

    public static Camera.Size getLargestSizeWithAspectRatioMatch(List<Camera.Size> sizes, double ratio, CameraParameters cameraParameters) {
        Camera.Size size = largest(sizes, ratio, cameraParameters);
        return size != null ? size : largest(sizes, -1, cameraParameters);
    }

    private static Camera.Size largest(List<Camera.Size> sizes, double ratio, CameraParameters cameraParameters) {
        if (sizes == null) {
            return null;
        }
        int max = cameraParameters != null ? cameraParameters.getCameraMaximumResolution() : 0;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (max > 0 && (long) size.width * size.height > max) {
                continue;
            }
            if (ratio > 0 && Math.abs((double) size.width / size.height - ratio) > 0.1) {
                continue;
            }
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }
}

// Stand-in for the CWAC camera fork's CameraView (capture part). The camera is a device: this plain
// stand-in opens android.hardware.Camera where there is one, focuses at once, and hands over the
// picture read from the file named by the System property "capture.camera.picture".
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraView extends ViewGroup implements Camera.AutoFocusCallback {
    public static final String PICTURE_FILE_PROPERTY = "capture.camera.picture";

    private CameraHost host;
    private Camera camera;
    private boolean previewing;

    public CameraView(Context context) {
        super(context);
        // A plain View takes the place of the library's preview surface, so no camera frames are
        // drawn.
        addView(new View(context));
    }

    public CameraHost getCameraHost() {
        return host;
    }

    public void setCameraHost(CameraHost host) {
        this.host = host;
    }

    public void onResume() {
        if (camera == null) {
            try {
                onCameraOpen(Camera.open());
            } catch (RuntimeException e) {
                camera = null;
            }
        }
    }

    public void onPause() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onCameraOpen(Camera camera) throws RuntimeException {
        this.camera = camera;
        if (host != null && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                camera.setParameters(host.adjustPreviewParameters(parameters));
            }
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public boolean isAutoFocusAvailable() {
        return camera != null && previewing;
    }

    /** A fixed-focus device: the focus completes at once. */
    public void autoFocus() {
        onAutoFocus(true, camera);
    }

    public void cancelAutoFocus() {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    public void takePicture(PictureTransaction xact) {
        String path = System.getProperty(PICTURE_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            throw new IllegalStateException("no picture available from the camera");
        }
        byte[] jpeg;
        try {
            jpeg = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        xact.host.saveImage(xact, jpeg, getDisplayOrientation());
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            camera.setParameters(parameters);
        }
    }

    public Camera.Size getPreviewSize() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getPreviewSize() : null;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(callback);
        }
    }

    public void addPreviewCallbackBuffer(byte[] buffer) {
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public int getDisplayOrientation() {
        // Always 0 here, where the library's view returns the rotation it set on the preview from
        // the display and camera orientation.
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}

// Stand-in for the CWAC camera fork's CameraHost (capture part): only the members the capture code calls.
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public interface CameraHost {
    enum RecordingHint {STILL_ONLY, VIDEO_ONLY, ANY, NONE}

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

    RecordingHint getRecordingHint();

    void saveImage(PictureTransaction xact, byte[] image, int imageOrientation);

    boolean useFullBleedPreview();
}

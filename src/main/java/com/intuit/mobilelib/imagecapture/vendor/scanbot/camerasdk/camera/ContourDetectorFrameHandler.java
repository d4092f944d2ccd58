/*
 * Runs document contour detection on each preview frame it receives and passes the result to
 * registered result handlers. attach creates a handler, registers it with the camera view's
 * preview buffer, and stores the display size in static fields shared by all instances;
 * updateContourDetector refreshes that size. When score adjustment is enabled or chrome is
 * disabled, handleFrame works out a downscaled detection size from the display size, orientation
 * and a configured factor; otherwise it detects at full frame size. The result, polygon and scores
 * are wrapped in a DetectedFrame, and the frame counts as claimed if any result handler returns
 * true.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.content.Context;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.Logger;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.LoggerProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.doo.snap.lib.detector.DetectionResult;
import net.doo.snap.lib.detector.DetectionScores;

public class ContourDetectorFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Static, so the last attach or updateContourDetector call sets the size for every instance; 0
     * means unknown, and handleFrame then falls back to the frame size.
     */
    private static int displayWidth = 0;
    private static int displayHeight = 0;

    /**
     * Ordered set guarded by synchronizing on itself, so add and remove are safe to call while
     * frames are being handled.
     */
    final Set<ResultHandler> handlers;

    final Logger logger;

    /**
     * While false, handleFrame returns false at once, so the frame is never claimed.
     */
    private boolean enabled;

    private boolean isDetectionScoreAdjustmentEnabled;

    /**
     * Upper bound on the detection scale; the display-based scale is used instead when it is
     * smaller.
     */
    private double defaultScoreAdjustmentFactor;

    private boolean hasChrome;

    public ContourDetectorFrameHandler(Context context) {
        handlers = new LinkedHashSet<>();

        logger = LoggerProvider.getLogger();

        enabled = true;

        // Config values are read once, at construction.
        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
        this.isDetectionScoreAdjustmentEnabled = config.isDetectionScoreAdjustmentEnabled();
        this.defaultScoreAdjustmentFactor = config.getDetectionScoreAdjustmentFactor();
        this.hasChrome = config.isCameraViewChromeEnabled();
    }

    public static ContourDetectorFrameHandler attach(ScanbotCameraView cameraView) {
        ContourDetectorFrameHandler frameHandler = new ContourDetectorFrameHandler(cameraView.getContext());
        // Adds it to the buffer's handler set, where it runs on the dispatcher thread.
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        displayWidth = cameraView.getDisplayWidth();
        displayHeight = cameraView.getDisplayHeight();

        return frameHandler;
    }

    public void addResultHandler(ResultHandler resultHandler) {
        synchronized (handlers) {
            handlers.add(resultHandler);
        }
    }

    @Override
    public synchronized boolean handleFrame(
            byte[] yuv,
            int width,
            int height,
            int orientation
    ) {
        logger.logMethod();

        if (enabled) {
            DetectionResult result = null;

            // Scaled detection is used when either config flag asks for it.
            if (isDetectionScoreAdjustmentEnabled || !hasChrome) {
                LogUtil.d(String.format("pre-adjustment => width: %d; height: %d; displayWidth: %d: displayHeight: %d",
                        width,
                        height,
                        displayWidth,
                        displayHeight));

                int localDisplayWidth = displayWidth;
                int localDisplayHeight = displayHeight;

                // default to same values as the current frame
                if (localDisplayWidth == 0) {
                    localDisplayWidth = width;
                }

                // default to same values as the current frame
                if (localDisplayHeight == 0) {
                    localDisplayHeight = height;
                }

                // swap width and height based on orientation
                if (orientation != 0 && orientation != 180) {
                    int tmp = localDisplayWidth;

                    localDisplayWidth = localDisplayHeight;
                    localDisplayHeight = tmp;
                }

                // The display width is divided by the frame width, and the display height by the
                // frame height. For example, a 1080x1920 display swapped to 1920x1080, with a
                // 1920x1080 frame, gives min(1, 1) = 1.
                double actualScale = Math.min(localDisplayWidth / (double) width , localDisplayHeight / (double) height);
                // The configured factor caps the scale; a factor of 0.5 with actualScale 1 gives
                // 0.5, so a 1920x1080 frame is detected at 960x540, with the int casts below
                // truncating.
                double scale = Math.min(defaultScoreAdjustmentFactor, actualScale);

                int scaledWidth = (int) (width * scale);
                int scaledHeight = (int) (height * scale);

                LogUtil.d(String.format("post-adjustment => width: %d; height: %d; adjustedWidth: %d: adjustedHeight: %d; defaultFactor: %f; actualFactor: %f; finalFactor: %f",
                        width,
                        height,
                        scaledWidth,
                        scaledHeight,
                        defaultScoreAdjustmentFactor,
                        actualScale,
                        scale));

                result = ScanbotHelpers.getInstance().getDetect(yuv, width, height, scaledWidth, scaledHeight);
            } else {
                // Full-size detection, used when adjustment is off and chrome is on.
                result = ScanbotHelpers.getInstance().getDetect(yuv, width, height);
            }

            // Scores and polygon are read from the same helper instance right after detection.
            DetectionScores detectionScores = ScanbotHelpers.getInstance().getDetectScores();
            DetectedFrame frame =
                    new DetectedFrame(
                            result,
                            ScanbotHelpers.getInstance().getPolygonF(),
                            orientation,
                            width,
                            height,
                            detectionScores);

            // True if any result handler claimed the frame; in the preview buffer, that stops
            // later frame handlers and keeps the buffer from going back to the camera.
            return notifyHandlers(frame);
        } else {
            return false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected boolean notifyHandlers(DetectedFrame frame) {
        boolean claimed = false;
        synchronized (handlers) {
            for (ResultHandler handler : handlers) {
                // |= rather than || means every handler sees the frame, even after one has claimed
                // it.
                claimed |= handler.handleResult(frame);
            }
        }
        return claimed;
    }

    public void removeResultHandler(ResultHandler resultHandler) {
        synchronized (handlers) {
            handlers.remove(resultHandler);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Updates the static size shared by all instances.
     */
    public void updateContourDetector(ScanbotCameraView cameraView) {
        displayWidth = cameraView.getDisplayWidth();
        displayHeight = cameraView.getDisplayHeight();
    }

    public interface ResultHandler {

        boolean handleResult(DetectedFrame detectedFrame);
    }

    /**
     * Snapshot handed to result handlers; fields are final and the polygon is a read-only view of
     * the list passed in.
     */
    public static class DetectedFrame {
        @SerializedName("detectionResult")
        public final DetectionResult detectionResult;

        public final int frameOrientation;

        public final int frameWidth;

        public final int frameHeight;

        public final List<PointF> polygon;

        public final DetectionScores detectionScores;

        public DetectedFrame(
                DetectionResult detectionResult,
                List<PointF> polygon,
                int frameOrientation,
                int frameWidth,
                int frameHeight,
                DetectionScores detectionScores
        ) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            // Collections.unmodifiableList throws NullPointerException on a null polygon.
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScores = detectionScores;
        }
    }
}

package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.Logger;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.LoggerProvider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.doo.snap.lib.detector.DetectionResult;

/**
 * <p>
 * This is the main class (controller) to control autosnapping / automatic shooting.
 * </p>
 * <p>It reacts on the ContourDetectorFrameHandler input of detection results, controls autosnapping timer and does the automatic shooting with the given CameraView view .</p>
 */
public class AutoSnappingController {
    /**
     * The delay to do the shooting, ie the action taking picture, after the timer elapsed,
     * ie this value in msec that shift the autoshooting timer itself.
     *
     */
    private static final int DELAY_AUTO_SNAPPING_SHOOT_MS = 1500; // 1.5 sec

    private long cameraStartTime;

    /**
     * Sometimes we need to disable auto snapping.
     */
    private boolean isAutoSnapEnabled = true;

    private final ScanbotCameraView cameraView;
    private final AtomicLong captureInterval = new AtomicLong(0);

    private final static long MAXIMUM_CAPTURE_INTERVAL = 3_000L;

    private long lastCapture = 0;
    private boolean capturing = false;

    private AtomicBoolean isAutosnappingShooting = new AtomicBoolean(false);

    private AutoSnappingCallback autoSnappingCallback = AutoSnappingCallback.NULL;

    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private final Logger logger = LoggerProvider.getLogger();

    //-------------------------------------------------------------------------------------

    private final Runnable autosnappingShoot = new Runnable() {
        @Override
        public void run() {
            // State is rechecked when the delayed shot runs, because auto snapping may have been
            // disabled during the delay.
            if (isAutoSnapEnabled) {
                // A true return skips the shot and clears isAutosnappingShooting, so a later
                // detection can schedule another auto shot.
                if (!autoSnappingCallback.onAutoSnapping()) {
                    ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logManualCapture(false);
                    cameraView.takePicture(true);
                } else {
                    isAutosnappingShooting.set(false);
                }
            } else {
                isAutosnappingShooting.set(false);
            }
        }
    };

    //-------------------------------------------------------------------------------------

    /**
     * <p>Gets or sets whether the controller is enabled, ie does the automatic shooting or not.</p>
     * Default is <code>true</code>.
     *
     */
    public boolean isEnabled() {
        return isAutoSnapEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.isAutoSnapEnabled = enabled;
    }

    private class PictureCallbackImpl implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] imageData, int imageOrientation) {
            // Drops any still-pending delayed shot so a manual or earlier picture is not followed
            // by a second one.
            mainThreadHandler.removeCallbacksAndMessages(null);
            isAutosnappingShooting.set(false);
        }
    }

    private class CameraStateCallbackImpl implements CameraStateCallback {
        public void onResume() {
        }

        public void onPause() {
            // Pausing resets both the pending-shot guard and the OK-frame run, so resuming starts
            // detection timing over.
            isAutosnappingShooting.set(false);
            capturing = false;
        }
    }

    //-------------------------------------------------------------------------------------

    /**
     * Sets the autosnapping callback. Intended for additional control of the process.
     * E.g. when some UI or state change occurs and
     * the automatic shot has to be skipped - <code>onAutoSnapping</code> callback should return <code>true</code>.
     */
    public void setAutoSnappingCallback(AutoSnappingCallback autoSnappingCallback) {
        logger.logMethod();
        // A null callback is replaced by NULL, which never skips, so the shoot runnable needs no
        // null check.
        this.autoSnappingCallback = (autoSnappingCallback == null) ? AutoSnappingCallback.NULL : autoSnappingCallback;
    }

    private class DetectionHandler implements ContourDetectorFrameHandler.ResultHandler {

        private boolean cameraQuietTimeReached() {
            ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
            // Uses wall-clock time because cameraStartTime is set with System.currentTimeMillis;
            // it stays 0 until recordCameraStartTime is called, which makes the quiet time count
            // as already passed.
            return System.currentTimeMillis() - cameraStartTime > config.getCameraQuietTime();
        }

        private void postDetectionOK() {
            // Detection results arrive off the main thread; the shoot timer and its guard flag are
            // driven from the main looper.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDetectionOK();
                }
            });
        }

        @Override
        public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {

            logger.logMethod();

            if (!isAutoSnapEnabled) {
                return false;
            }

            if (detectedFrame.detectionResult == DetectionResult.OK) {

                if (!capturing) {
                    lastCapture = SystemClock.elapsedRealtime();
                    capturing = true;
                } else {

                    // Fires only after OK frames have continued for longer than captureInterval
                    // since the first OK frame and the configured quiet time since
                    // recordCameraStartTime has passed; e.g. sensitivity 0.5 needs more than 500
                    // ms of unbroken OK frames.
                    if ((SystemClock.elapsedRealtime() - lastCapture) > captureInterval.get() && cameraQuietTimeReached()) {
                        postDetectionOK();
                        // Resetting here means the next OK frame starts a fresh interval rather
                        // than posting again on every following frame.
                        capturing = false;
                    }
                }
            } else {
                // Any non-OK frame breaks the run, so the interval is measured over consecutive OK
                // detections only.
                capturing = false;
            }

            return false;
        }
    }

    private void onDetectionOK() {
        // Guard so repeated detections while a shot is pending do not queue several delayed shots;
        // cleared by the picture callback, a camera pause or a disabled shoot.
        if (!isAutosnappingShooting.get()) {
            this.isAutosnappingShooting.set(true);
            // Shot happens 1.5 s after detection succeeded, not at the moment the interval
            // elapsed.
            mainThreadHandler.postDelayed(autosnappingShoot, DELAY_AUTO_SNAPPING_SHOOT_MS);
        }
    }

    private float clamp(float f) {
        if (f < 0) {
            return 0;
        } else if (f > 1) {
            return 1;
        } else {
            return f;
        }
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Sets the autoshooting sensitivity, used as the capture interval in seconds.
     */
    public void setSensitivity(float sensitivity) {
        logger.logMethod();

        Log.d("sensitivity", "final value:" + (1000.0f * sensitivity));

        // Seconds to milliseconds, e.g. 1.5 becomes 1500; the value is not clamped, so a negative
        // sensitivity means any OK run longer than zero qualifies.
        this.captureInterval.set((long) (sensitivity * 1000L));
    }

    //--------------------------------------------------------------------------------------------

    public AutoSnappingController(ScanbotCameraView cameraView, ContourDetectorFrameHandler detector) {
        this.cameraView = cameraView;

        // Wires the detector to preview frames and this controller to picture and camera state
        // events; nothing here removes these registrations.
        cameraView.getPreviewBuffer().addFrameHandler(detector);
        cameraView.addPictureCallback(new PictureCallbackImpl());
        cameraView.addCameraStateCallback(new CameraStateCallbackImpl());
        detector.addResultHandler(new DetectionHandler());
    }

    public static AutoSnappingController attach(ScanbotCameraView cameraView) {
        return attach(cameraView, new ContourDetectorFrameHandler(cameraView.getContext()));
    }

    public static AutoSnappingController attach(ScanbotCameraView cameraView, ContourDetectorFrameHandler detector) {
        return new AutoSnappingController(cameraView, detector);
    }

    public void recordCameraStartTime() {
        this.cameraStartTime = System.currentTimeMillis();
    }

    public static interface AutoSnappingCallback {

        /**
         * Default callback that always lets the automatic shot go ahead.
         */
        public static final AutoSnappingCallback NULL = new AutoSnappingCallback() {
            @Override
            public boolean onAutoSnapping() {
                return false;
            }
        };

        /**
         * This callback is executed by the autoshooting timer and takes place
         * if the detection phase (ContourDetectorFrameHandler) was OK for a period of mSecs.
         * <p>
         * Implement this callback optionally and control the automatic shot with its return value.
         *
         * @return <code>true</code> to skip the automatic shot; <code>false</code> to take the picture.
         */
        public boolean onAutoSnapping();
    }
}

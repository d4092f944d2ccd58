/*
 * Runs up to five document detectors (W2 template, multi-form, small text, out-of-bounds,
 * orientation) on camera preview frames in a thread pool. The detectors use the latest contour
 * polygon delivered through handleResult. handleFrame accepts one frame per second and submits at
 * most one detector per accepted frame, in a fixed order, so each enabled detector runs once per
 * round before the round restarts. Per-detector "been run" flags track the round. "Running" flags
 * stay set after submission until a caller clears them with the matching reset method. stop() ends
 * all work.
 */
package com.intuit.mobilelib.imagecapture.framehandlers;

import android.content.Context;
import android.os.SystemClock;

import com.intuit.mobile.detectors.FontSizeDetector;
import com.intuit.mobile.detectors.OrientationDetector;
import com.intuit.mobile.detectors.OutOfBoundsDetector;
import com.intuit.mobile.multiform.MultiFormDetector;
import com.intuit.mobile.w2scanner.W2Scanner;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class IntuitDetectorFrameHandler implements PreviewBuffer.FrameHandler, ContourDetectorFrameHandler.ResultHandler {
    private static final int NUM_DETECTORS = 5;
    private Context context = null;

    /**
     * Fixed pool of five threads; each running flag allows only one task per detector to be queued
     * or running at a time.
     */
    ExecutorService threadPool;
    /**
     * Set through setFoundW2Template; while true the W2 task does no work but still counts as run
     * for the round.
     */
    private boolean isTemplateFound = false;

    private boolean isW2TemplateDetectionEnabled = false;
    private boolean isMultFormDetectionEnabled = false;
    private boolean isFontSizeDetectionEnabled = false;
    private boolean isOutOfBoundsDetectionEnabled = false;
    private boolean isOrientationDetectionEnabled = false;

    /**
     * Each flag is set when its detector's task is submitted, and the task never clears it; only
     * the matching reset method does, and until then that detector is passed over.
     */
    private AtomicBoolean isW2ScannerRunning = new AtomicBoolean(false);
    private AtomicBoolean isMultiformDetectorRunning = new AtomicBoolean(false);
    private AtomicBoolean issmallTextDetectorRunning = new AtomicBoolean(false);
    private AtomicBoolean isOutOfBoundsDetectorRunning = new AtomicBoolean(false);
    private AtomicBoolean isOrientationDetectorRunning = new AtomicBoolean(false);
    private AtomicBoolean isStopped = new AtomicBoolean(false);

    //These flags indicate if respective detector has run in the current round. We use it to keep
    //early detectors from flooding the thread pool
    private AtomicBoolean hasW2ScannerBeenRun = new AtomicBoolean(false);
    private AtomicBoolean hasMultiformDetectorBeenRun = new AtomicBoolean(false);
    private AtomicBoolean hassmallTextDetectorBeenRun = new AtomicBoolean(false);
    private AtomicBoolean hasOutOfBoundsDetectorBeenRun = new AtomicBoolean(false);
    private AtomicBoolean hasOrientationDetectorBeenRun = new AtomicBoolean(false);

    private final AtomicLong processingInterval = new AtomicLong(1000); // one second
    /**
     * Written only from handleFrame; starting at 0 lets an early frame through.
     */
    private long lastProcessingTime = 0;

    /**
     * Latest contour result, written by handleResult and read by the worker threads; while it is
     * null every detector task returns without doing work.
     */
    ContourDetectorFrameHandler.DetectedFrame detectedFrame;

    public IntuitDetectorFrameHandler(Context context) {
        this.context = context;
        // one thread per detector
        threadPool = Executors.newFixedThreadPool(NUM_DETECTORS);

        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        isW2TemplateDetectionEnabled = imageCaptureConfig.isW2TemplateDetectionEnabled();
        isMultFormDetectionEnabled = imageCaptureConfig.isMultiformDetectionIntuitEnabled();
        isFontSizeDetectionEnabled = imageCaptureConfig.isSmallTextDetectionEnabled();
        isOutOfBoundsDetectionEnabled = imageCaptureConfig.isOutOfBoundDetectionEnabled();
        isOrientationDetectionEnabled = imageCaptureConfig.isOrientationDetectorEnabled();

        // A disabled detector starts marked as run, so rounds skip it; with all five disabled,
        // every accepted frame just takes the reset branch and sets the flags back to true.
        hasW2ScannerBeenRun.set(!isW2TemplateDetectionEnabled);
        hasMultiformDetectorBeenRun.set(!isMultFormDetectionEnabled);
        hassmallTextDetectorBeenRun.set(!isFontSizeDetectionEnabled);
        hasOutOfBoundsDetectorBeenRun.set(!isOutOfBoundsDetectionEnabled);
        hasOrientationDetectorBeenRun.set(!isOrientationDetectionEnabled);
    }

    /**
     * Builds a handler for the view's context and registers it with the view's preview buffer;
     * contour results still have to reach handleResult for the detectors to do any work.
     */
    public static IntuitDetectorFrameHandler attach(ScanbotCameraView scanbotCameraView) {
        IntuitDetectorFrameHandler detectorFrameHandler = new IntuitDetectorFrameHandler(scanbotCameraView.getContext());
        scanbotCameraView.getPreviewBuffer().addFrameHandler(detectorFrameHandler);
        return detectorFrameHandler;
    }

    private void runMultiFormDetector(byte[] frame, int width, int height, int frameOrientation) {
        if (!isMultFormDetectionEnabled) {
            return;
        }

        if (detectedFrame != null) {
            MultiFormDetector.getInstance(this.context).detectForms(frame, detectedFrame.polygon, width, height, frameOrientation);
        }
    }

    private void runOrientationDetector(byte[] frame, int width, int height, int frameOrientation) {
        if (!isOrientationDetectionEnabled) {
            return;
        }

        if (detectedFrame != null) {
            OrientationDetector.getInstance(this.context).detect(frame, detectedFrame.polygon, width, height, frameOrientation);
        }
    }

    private void runOutOfBoundsDetector(byte[] frame, int width, int height, int frameOrientation) {
        if (!isOutOfBoundsDetectionEnabled) {
            return;
        }

        if (detectedFrame != null) {
            OutOfBoundsDetector.getInstance(this.context).detect(frame, detectedFrame.polygon, width, height, frameOrientation);
        }
    }

    private void runW2Scanner(byte[] frame, int width, int height, int frameOrientation) {

        if (!isW2TemplateDetectionEnabled) {
            return;
        }

        // Once a template is found, the scanner is no longer called until
        // setFoundW2Template(false).
        if (!isTemplateFound && detectedFrame != null) {
            W2Scanner.getInstance(this.context).processImage(frame, detectedFrame.polygon, width, height, frameOrientation);
        }
    }

    private void runsmallTextDetector(byte[] frame, int width, int height, int frameOrientation) {
        if (!isFontSizeDetectionEnabled) {
            return;
        }

        if (detectedFrame != null) {
            FontSizeDetector.getInstance(this.context).detect(frame, detectedFrame.polygon, width, height, frameOrientation);
        }
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width,
                               final int height, final int frameOrientation) {

        if (isStopped.get()) {
            return false;
        }
        // Prevent high frequency operation on a frame
        if (SystemClock.elapsedRealtime() - lastProcessingTime > processingInterval.get()) {
            lastProcessingTime = SystemClock.elapsedRealtime();
        } else {
            return false;
        }

        try{
            // Run detectors
            if (!hasW2ScannerBeenRun.get() && isW2ScannerRunning.compareAndSet(false, true)) {
                hasW2ScannerBeenRun.set(true);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runW2Scanner(frame, width, height, frameOrientation);
                    }
                });
            } else if (!hasMultiformDetectorBeenRun.get() && isMultiformDetectorRunning.compareAndSet(false, true)) {
                hasMultiformDetectorBeenRun.set(true);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runMultiFormDetector(frame, width, height, frameOrientation);
                    }
                });
            } else if (!hassmallTextDetectorBeenRun.get() && issmallTextDetectorRunning.compareAndSet(false, true)) {
                hassmallTextDetectorBeenRun.set(true);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runsmallTextDetector(frame, width, height, frameOrientation);
                    }
                });
            } else if (!hasOutOfBoundsDetectorBeenRun.get() && isOutOfBoundsDetectorRunning.compareAndSet(false, true)) {
                hasOutOfBoundsDetectorBeenRun.set(true);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runOutOfBoundsDetector(frame, width, height, frameOrientation);
                    }
                });
            } else if (!hasOrientationDetectorBeenRun.get() && isOrientationDetectorRunning.compareAndSet(false, true)) {
                hasOrientationDetectorBeenRun.set(true);
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runOrientationDetector(frame, width, height, frameOrientation);
                    }
                });
            } else {
                // Reached when no detector could be submitted. The round restarts only once every
                // flag is set; if a detector is still pending but its running flag is set, this
                // frame does nothing.
                if (hasW2ScannerBeenRun.get() && hasMultiformDetectorBeenRun.get()
                        && hassmallTextDetectorBeenRun.get() && hasOutOfBoundsDetectorBeenRun.get()
                        && hasOrientationDetectorBeenRun.get()) { // Reset all the flags to rerun all detectors again
                    hasW2ScannerBeenRun.set(!isW2TemplateDetectionEnabled);
                    hasMultiformDetectorBeenRun.set(!isMultFormDetectionEnabled);
                    hassmallTextDetectorBeenRun.set(!isFontSizeDetectionEnabled);
                    hasOutOfBoundsDetectorBeenRun.set(!isOutOfBoundsDetectionEnabled);
                    hasOrientationDetectorBeenRun.set(!isOrientationDetectionEnabled);
                }
            }
        } catch (RejectedExecutionException e) {
            // thread pool has been shut down
        }
        return false;
    }

    @Override
    public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        if (isStopped.get()) {
            return false;
        }
        //store last detected frame
        this.detectedFrame = detectedFrame;
        return false;
    }

    public void resetMultiFormDetectorStatus() {
        isMultiformDetectorRunning.set(false);
    }

    public void resetOrientationDetectorStatus() {
        isOrientationDetectorRunning.set(false);
    }

    public void resetOutOfBoundsDetectorStatus() {
        isOutOfBoundsDetectorRunning.set(false);
    }

    /**
     * Clears the running flags of the W2, multi-form, small-text and out-of-bounds detectors; the
     * orientation flag is cleared only by resetOrientationDetectorStatus.
     */
    public void resetStatus() {
        resetW2ScannerStatus();
        resetMultiFormDetectorStatus();
        resetsmallTextDetectorStatus();
        resetOutOfBoundsDetectorStatus();
    }

    public void resetW2ScannerStatus() {
        isW2ScannerRunning.set(false);
    }

    public void resetsmallTextDetectorStatus() {
        issmallTextDetectorRunning.set(false);
    }

    /**
     * Read by W2 tasks on pool threads; it takes effect for the next W2 task that runs.
     */
    public void setFoundW2Template(boolean isTemplateFound) {
        this.isTemplateFound = isTemplateFound;
    }

    /**
     * After this, handleFrame and handleResult return at once. shutdownNow attempts to interrupt
     * running tasks and drops queued ones, and any later submit is rejected.
     */
    public void stop() {
        isStopped.set(true);
        threadPool.shutdownNow();
    }
}

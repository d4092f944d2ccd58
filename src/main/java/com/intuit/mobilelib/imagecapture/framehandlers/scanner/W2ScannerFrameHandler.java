/*
 * Passes camera preview frames to the W2 scanner's processImage, at most once per 1250 ms and one
 * run at a time. Scanning needs the latest contour result to be OK and no template to have been
 * reported found. handleResult sets the enabled flag and stores that result. handleFrame starts a
 * worker thread with the stored polygon. The worker clears the stored result and then the busy
 * flag. setTemplateFound lets outside code halt scanning without touching the enabled flag. attach
 * registers an instance with a camera view's preview buffer.
 */
package com.intuit.mobilelib.imagecapture.framehandlers.scanner;

import android.content.Context;
import android.os.SystemClock;

import com.intuit.mobile.w2scanner.W2Scanner;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.doo.snap.lib.detector.DetectionResult;

/**
 * Frame handler which provides binding for W2 Scanner
 */
@Deprecated
public class W2ScannerFrameHandler implements PreviewBuffer.FrameHandler,
        ContourDetectorFrameHandler.ResultHandler {

    private boolean isW2TemplateDetectionEnabled = false;
    /**
     * Once set true through setTemplateFound, handleFrame stops scanning regardless of the enabled
     * flag until it is set false again.
     */
    private boolean isTemplateFound = false;

    private Context context = null;

    /**
     * Set by the compareAndSet in handleFrame and cleared by the worker as its last step, so no
     * new scan starts while one is running.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);

    private final AtomicLong scanInterval = new AtomicLong(1250);
    private long lastScan = 0;

    ContourDetectorFrameHandler.DetectedFrame detectedFrame;

    public W2ScannerFrameHandler(Context context) {
        this.context = context;
    }

    public static W2ScannerFrameHandler attach(ScanbotCameraView cameraView) {
        W2ScannerFrameHandler frameHandler = new W2ScannerFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width, final int height, final int frameOrientation) {
        // Either condition alone stops work: disabled detection or a template already found.
        if (!isW2TemplateDetectionEnabled || isTemplateFound) {
            return false;
        }
        // With lastScan at 8000 and the clock at 9300, 1300 > 1250, so a scan is tried; at 9250
        // the difference is exactly 1250 and the frame is skipped.
        if (SystemClock.elapsedRealtime() - lastScan > scanInterval.get()) {
            lastScan = SystemClock.elapsedRealtime();
            if (isScanning.compareAndSet(false, true)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null here means no OK result was stored since the last run, and the
                        // scanner is not called.
                        ContourDetectorFrameHandler.DetectedFrame frameToScan = detectedFrame;
                        if (frameToScan != null) {
                            W2Scanner.getInstance(context).processImage(frame,
                                    frameToScan.polygon, width, height, frameOrientation);
                        }
                        // The stored result is cleared before the busy flag is released, so the
                        // next run started from handleFrame needs a fresh handleResult call.
                        detectedFrame = null;
                        isScanning.set(false);
                    }
                });
                thread.start();
            }
        }
        return false;
    }

    @Override
    public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        // Sets the flag field directly instead of going through setEnabled; only an exact OK
        // result turns scanning on and keeps the polygon.
        if (detectedFrame.detectionResult == DetectionResult.OK) {
            isW2TemplateDetectionEnabled = true;
            this.detectedFrame = detectedFrame;
        } else {
            isW2TemplateDetectionEnabled = false;
            this.detectedFrame = null;
        }

        return false;
    }

    public boolean isEnabled() {
        return isW2TemplateDetectionEnabled;
    }

    public void setEnabled(boolean isW2TemplateDetectionEnabled) {
        this.isW2TemplateDetectionEnabled = isW2TemplateDetectionEnabled;
    }

    public void setTemplateFound(boolean isTemplateFound) {
        this.isTemplateFound = isTemplateFound;
    }
}

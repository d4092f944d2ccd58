/*
 * Scans a PDF417 barcode through a camera view that is built in code together with an optional
 * sample image, an overlay message and a close button. While the scanning flag is set, a
 * main-thread handler runs a loop that restarts the preview, takes a picture and posts itself
 * again. A separate timer shows the timeout dialog. Each picture goes through onPictureTaken to
 * decode, which tries ZXing at two orientations. The first success stops both the loop and the
 * timer, logs analytics and finishes with the payload. onResume starts scanning and onPause stops
 * it, and startScanning clears any pending runs so only one loop and one timer exist at a time.
 */
package com.intuit.mobilelib.imagecapture.barcode.w2barcodelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.CameraParameters;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans the PDF417 barcode of a driver's licence. The camera takes a picture every
 * SCAN_INTERVAL_MS until one decodes; the text is returned with result code RESULT_BARCODE in
 * the Bundle extra "barcode_payload" under the key "barcode_payload". After the configured
 * barcode scan timeout a dialog offers to skip (result code RESULT_ERROR) or try again; the close
 * button cancels.
 */
public class BarcodeCaptureActivity extends Activity implements PictureCallback {
    /**
     * Result codes distinct from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
     */
    public static final int RESULT_BARCODE = 2;
    public static final int RESULT_ERROR = 3;
    public static final String BARCODE_PAYLOAD = "barcode_payload";
    static final long SCAN_INTERVAL_MS = 1000;

    /**
     * Bound to the main looper, so both runnables and the scanning flag they read run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageCaptureConfig config;
    private ScanbotCameraView cameraView;
    /**
     * Kept so onResume can tell that the dialog is still showing and not restart scanning behind
     * it.
     */
    private AlertDialog timeoutDialog;
    /**
     * Reset by every startScanning, so the logged duration counts from the latest start, including
     * after "try again".
     */
    private long scanStartTime;
    /**
     * Gates both the loop and onPictureTaken. It is cleared before any result, so pictures that
     * arrive late are ignored.
     */
    private boolean scanning;

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // A guard in addition to removeCallbacks: a run that begins after scanning has stopped
            // ends without posting itself again.
            if (!scanning) {
                return;
            }
            cameraView.startPreview();
            cameraView.takePicture(false);
            // Posts itself again right after asking for a picture, so shots are spaced about
            // SCAN_INTERVAL_MS apart whatever the decode outcome.
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onScanTimeout();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImageCaptureInitializer.getImageCaptureConfig();
        // Landscape is forced only when the config asks for it; otherwise the orientation is left
        // as it is.
        if (config.isBarcodeLandscapeOrientationOn()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        FrameLayout root = new FrameLayout(this);
        cameraView = new ScanbotCameraView(this);
        CameraParameters cameraParameters = new CameraParameters();
        cameraParameters.setCameraMaximumResolution(config.getCameraMaximumResolution());
        cameraView.initView(this, cameraParameters);
        // Registers this activity so every shot taken by the loop reaches onPictureTaken.
        cameraView.addPictureCallback(this);
        root.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (config.shouldShowBarcodeSample()) {
            ImageView sample = new ImageView(this);
            sample.setId(R.id.capture_barcode_sample);
            sample.setImageResource(R.drawable.capture_barcode_sample);
            root.addView(sample, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        TextView overlay = new TextView(this);
        overlay.setId(R.id.capture_barcode_overlay_message);
        String overlayMessage = config.getBarcodeScreenOverlayMessage();
        // Configured text wins, and null falls back to the string resource, as orDefault does for
        // the dialog.
        overlay.setText(overlayMessage != null ? overlayMessage : getString(R.string.capture_barcode_overlay_message));
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        ImageButton close = new ImageButton(this);
        close.setId(R.id.capture_barcode_close);
        close.setImageResource(R.drawable.capture_barcode_close);
        close.setContentDescription(getString(R.string.capture_barcode_close));
        // Close returns RESULT_CANCELED with no data.
        close.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        setContentView(root);
        // The zoom factor is only logged; nothing in this class passes it to the camera.
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBarcodeScanZoomLevel(config.getBarcodeCameraZoomFactor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
        // The flash setting is applied again on every resume, after the camera view has resumed.
        cameraView.useFlash(config.getBarcodeCameraDefaultFlashOn());
        // After a timeout the dialog is not cancelable, so scanning stays stopped across a pause
        // and resume until the user picks a button.
        if (timeoutDialog == null || !timeoutDialog.isShowing()) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        // Scanning stops before the camera pauses, so no new takePicture request reaches a paused
        // camera.
        stopScanning();
        cameraView.onPause();
        super.onPause();
    }

    private void startScanning() {
        scanning = true;
        scanStartTime = System.currentTimeMillis();
        // Pending runs are removed before posting, so repeated calls, such as "try again", leave
        // one loop and one timer.
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(timeoutRunnable);
        handler.post(scanRunnable);
        // The configured timeout is in seconds and is multiplied as a long, so 30 gives 30000 ms.
        handler.postDelayed(timeoutRunnable, config.getBarcodeScanTimeout() * 1000L);
    }

    private void stopScanning() {
        scanning = false;
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onPictureTaken(byte[] image, int imageOrientation) {
        if (!scanning) {
            return;
        }
        String payload = decode(image);
        if (payload == null) {
            // No barcode in this shot; the loop's next picture tries again.
            return;
        }
        stopScanning();
        ImageCaptureAnalyticsLogger logger = ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger();
        logger.logBarcodeDetected(true);
        // Duration in seconds as a float, so 2500 ms logs as 2.5.
        logger.logBarcodeDetectionDuration((System.currentTimeMillis() - scanStartTime) / 1000f);
        Bundle bundle = new Bundle();
        bundle.putString(BARCODE_PAYLOAD, payload);
        Intent data = new Intent();
        // The Bundle is nested under the same key, so a caller reads
        // getBundleExtra("barcode_payload").getString("barcode_payload").
        data.putExtra(BARCODE_PAYLOAD, bundle);
        setResult(RESULT_BARCODE, data);
        finish();
    }

    /**
     * The text of the PDF417 barcode in the JPEG picture, read as taken or turned a quarter, or
     * null when there is none.
     */
    static String decode(byte[] jpeg) {
        // Null or undecodable bytes give null without trying ZXing.
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricts ZXing to PDF417 and asks it to search harder.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.PDF_417));
        // At most two passes: the picture as taken, then turned 90 degrees. For example a
        // 1600x1200 picture is read again as 1200x1600, which is why the size and pixels are read
        // afresh on each pass.
        for (int turn = 0; turn < 2; turn++) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // One int per pixel, so a 4000x3000 picture needs 12,000,000 ints.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            try {
                return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (NotFoundException e) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            } catch (ReaderException e) {
                return null;
            }
        }
        // Reached when neither orientation held a barcode.
        return null;
    }

    private void onScanTimeout() {
        // Scanning stops before the dialog opens, so no shots are taken while it is up.
        stopScanning();
        ImageCaptureAnalyticsLogger logger = ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger();
        logger.logBarcodeScanTimeouted();
        timeoutDialog = new AlertDialog.Builder(this)
                .setTitle(orDefault(config.getBarcodeDialogBoxTitle(), R.string.capture_barcode_error_title))
                .setMessage(orDefault(config.getBarcodeDialogBoxMessage(), R.string.capture_barcode_error_message))
                .setCancelable(false)
                .setPositiveButton(orDefault(config.getBarcodeDialogBoxPositiveButtonText(), R.string.capture_barcode_skip), (dialog, which) -> {
                    // false is logged for skip and true for try again.
                    logger.logBarcodeTimeoutAction(false);
                    setResult(RESULT_ERROR);
                    finish();
                })
                .setNegativeButton(orDefault(config.getBarcodeDialogBoxNegativeButtonText(), R.string.capture_barcode_try_again), (dialog, which) -> {
                    logger.logBarcodeTimeoutAction(true);
                    // Restarts the loop and resets both the timer and the start time.
                    startScanning();
                })
                .show();
    }

    private String orDefault(String value, int defaultResId) {
        // Null config text falls back to the string resource.
        return value != null ? value : getString(defaultResId);
    }
}

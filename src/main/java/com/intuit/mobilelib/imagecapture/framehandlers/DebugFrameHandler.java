/*
 * Saves camera preview frames as JPEG files for debugging, and only when the image-capture config
 * has both debug and frame-data saving turned on. handleFrame lets through at most one frame per
 * second. Each accepted NV21 frame goes to a new background thread, which converts it to a bitmap,
 * writes it under DCIM/Camera on external storage and asks the media scanner to index the file. An
 * atomic flag allows only one save in flight at a time. handleFrame always returns false.
 */
package com.intuit.mobilelib.imagecapture.framehandlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PreviewBuffer;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.doo.snap.lib.detector.ContourDetector;

public class DebugFrameHandler implements PreviewBuffer.FrameHandler {
    private Context context = null;
    /**
     * Set while a background save runs; the finally block clears it, so a save that throws does
     * not block later saves.
     */
    private AtomicBoolean isSaving = new AtomicBoolean(false);

    private final AtomicLong scanInterval = new AtomicLong(1000); // one second
    /**
     * Elapsed-realtime millis of the last frame that passed the throttle; starting at 0 lets an
     * early frame through.
     */
    private long lastScan = 0;

    private boolean isEnabled = false;


    public DebugFrameHandler(Context context) {
        this.context = context;
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        // Read once here, so a later config change does not affect a handler that already exists.
        isEnabled = imageCaptureConfig.isDebug() && imageCaptureConfig.isSavingFrameData();
    }

    /**
     * Builds a handler for the view's context and registers it with the view's preview buffer; the
     * caller keeps the returned instance.
     */
    public static DebugFrameHandler attach(ScanbotCameraView scanbotCameraView) {
        DebugFrameHandler detector = new DebugFrameHandler(scanbotCameraView.getContext());
        scanbotCameraView.getPreviewBuffer().addFrameHandler(detector);
        return detector;
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String storageDir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;

        File folder = new File(storageDir);
        // mkdirs returns false when the folder already exists, so a false here is not by itself an
        // error.
        System.out.println("mkdir::" + folder.mkdirs());

        // createTempFile adds a generated part before the suffix, so two saves within the same
        // second still get distinct names.
        return File.createTempFile(
                imageFileName,
                ".jpg",
                folder
        );
    }

    private void galleryAddPic(Context context, File photoFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

    }

    private File saveImage(Context context, Bitmap bitmap) throws IOException {
        File imgFile = createImageFile();
        // createTempFile has already created an empty file, so this removes it; the stream below
        // creates it again.
        if (imgFile.exists()) imgFile.delete();

        FileOutputStream out = new FileOutputStream(imgFile.getAbsolutePath());
        // JPEG quality 85 on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        out.close();

        galleryAddPic(context, imgFile);

        return imgFile;
    }

    @Override
    public boolean handleFrame(final byte[] frame, final int width,
                               final int height, final int frameOrientation) {

        if (!isEnabled) {
            return false;
        }

        // With lastScan at 5000 ms, a frame at 5800 is dropped and one at 6001 passes. lastScan is
        // updated before the isSaving check, so a frame that passes while a save is still running
        // is dropped, and the next one must wait another full interval.
        if (SystemClock.elapsedRealtime() - lastScan > scanInterval.get()) {
            lastScan = SystemClock.elapsedRealtime();
        } else {
            return false;
        }

        // Only one save at a time; the flag is cleared when the save finishes
        if (isSaving.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ContourDetector.createBitmapFromNV21(frame, width, height);
                        saveImage(context, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        isSaving.set(false);
                    }
                }
            }).start();
        }

        return false;
    }
}

/*
 * Adds tap-to-focus, timed autofocus, a drawn focus rectangle and a preview frame pipeline to a
 * third-party camera view. A touch sets touchRect and calls autoFocus. autoFocus builds one focus
 * and metering area from touchRect, from the polygon, or from a centered default, writes it into
 * the camera parameters and starts the base autofocus. onAutoFocus, or a 5-second timeout, then
 * recolors and fades the rectangle. startPreview only acts between onResume and onPause; it resets
 * focus state, applies quality and scene parameters, and sizes the preview buffer. The inner
 * PreviewBufferImpl receives frames, drops them while two are still being processed, and runs the
 * frame handlers on one background thread until one of them claims the frame.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;

import com.commonsware.cwac.camera.DeviceProfile;
import com.commonsware.cwac.camera.PictureTransaction;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.Logger;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.LoggerProvider;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CameraView extends com.commonsware.cwac.camera.CameraView {

    /** Maximum 2 frames in processing at the time. */
    private static final int MAX_FRAMES_IN_PROCESSING = 2;

    /**
     * Scene mode name that applyAdvancedParameter sets only when the camera lists it among its
     * supported scene modes.
     */
    private static final String SAMSUNG_SCENE_MODE_TEXT = "text";

    /**
     * Delay after which cancelAutoFocusRunnable ends a focus attempt that never reported back
     * through onAutoFocus.
     */
    private static final int AUTO_FOCUS_TIMEOUT_MS = 5000;

    /**
     * How long a green or red focus rectangle stays visible before its paint alpha is set to 0.
     */
    private static final int HIDE_TOUCH_FOCUS_DELAY_MS = 1000;

    /**
     * Camera.Area coordinates span -1000..1000 on each axis, with (0,0) at the view's center;
     * polygonCoordToAreaCoord clamps into this range.
     */
    private static final int MIN_AREA_COORD = -1000;
    private static final int MAX_AREA_COORD = 1000;

    /**
     * Weight of the single area; Camera.Area accepts weights from 1 to 1000.
     */
    private static final int AREA_WEIGHT = 1000;
    /**
     * Half-size of the centered fallback area, so that rectangle runs from -75 to 75, 150 units
     * out of 2000 on each axis.
     */
    private static final int DEFAULT_FOCUS_AREA_SIZE = 75;

    /**
     * autoFocus skips a new focus run if the last successful focus ended less than this long ago.
     */
    private static final int DELAY_REFOCUSING_NEEDED_MS = 3000;

    /**
     * Created on the constructing thread, so the timeout runnable runs on that thread's looper.
     */
    private final Handler autoFocusHandler = new Handler();

    /**
     * Posted by autoFocus as a safety net; onAutoFocus and cancelAutoFocus remove it, so only a
     * focus attempt that never completes reaches it.
     */
    private final Runnable cancelAutoFocusRunnable =
            new Runnable() {

                @Override
                public void run() {
                    cancelAutoFocus();
                }
            };

    /**
     * Time of the last successful focus; 0 lets a refocus happen at once. Touches and failed focus
     * runs reset it to 0.
     */
    private long lastFocusedTime = 0;

    /**
     * Camera passed to onCameraOpen; it stays null until then, which takePicture checks before
     * clearing the preview callback.
     */
    private Camera camera;

    private Paint touchFocusPaint;

    /**
     * True from the start of a focus run until its completion, timeout or cancel; while set,
     * isAutoFocusAvailable returns false, so touches and autoFocus calls cannot stack runs.
     */
    private boolean isAutoFocusing;

    /**
     * Set by onResume and cleared by onPause; startPreview and stopPreview do nothing while it is
     * false.
     */
    private boolean cameraAvailable;

    /**
     * Tapped 150x150 pixel square in view coordinates; dispatchDraw draws it, getAreas prefers it
     * over the polygon, and startPreview clears it.
     */
    private Rect touchRect;

    /**
     * Points in normalized 0..1 view coordinates; getAreas uses them only when touchRect is null,
     * and startPreview resets the list to empty.
     */
    private List<PointF> polygon = Collections.emptyList();

    private PreviewBufferImpl previewBuffer = new PreviewBufferImpl();

    private Logger logger = LoggerProvider.getLogger();

    /**
     * Null-object default so call sites need no null check; the setter maps null back to NULL.
     */
    private AutofocusCallback autofocusCallback = AutofocusCallback.NULL;

    private CameraOpenCallback cameraOpenCallback = CameraOpenCallback.NULL;

    /**
     * Standard Constructor.
     *
     * @param context runtime provided CONTEXT
     */
    public CameraView(Context context) {
        super(context);
        isAutoFocusing = false;
        cameraAvailable = false;
        // White marks a rectangle still waiting for a focus result; updateTouchRect checks for
        // white to tell whether a result was already shown.
        touchFocusPaint = new Paint();
        touchFocusPaint.setColor(getResources().getColor(android.R.color.white));
        // STROKE draws only the outline, so the preview stays visible inside the rectangle.
        touchFocusPaint.setStyle(Paint.Style.STROKE);
        touchFocusPaint.setStrokeWidth(
                getResources().getDimension(R.dimen.touch_focus_polygon_width));
        touchFocusPaint.setAntiAlias(true);
    }

    /**
     * Method called to apply Advanced Parameter.
     *
     * @param params to be used
     * @return void
     */
    private void applyAdvancedParameter(Camera.Parameters params) {

        // Setting the highest supported value for the image quality:
        params.setJpegQuality(100);

        // Setting samsung specific scene mode for scanning text:
        List<String> sceneModesOrNull = params.getSupportedSceneModes();
        // getSupportedSceneModes returns null when scene modes are not supported, hence the null
        // check before contains.
        if (sceneModesOrNull != null && sceneModesOrNull.contains(SAMSUNG_SCENE_MODE_TEXT)) {
            params.setSceneMode(SAMSUNG_SCENE_MODE_TEXT);
        }
    }

    /**
     * Method called to apply focus and metering area.
     *
     * @param params to be used
     * @return void
     */
    private void applyFocusAndMeteringArea(Camera.Parameters params) {
        // A maximum of 0 means the camera supports no areas of that kind, so each list is set only
        // when at least one area is allowed; both lists get the same rectangle.
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(getAreas());
        }

        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(getAreas());
        }
    }

    /**
     * Method called to perform auto focus on user touch.
     *
     * @param event corresponding to motion event triggered
     * @return void
     */
    private void autoFocusOnTouch(MotionEvent event) {
        // setColor also restores full alpha, which undoes an earlier fade and marks this tap as
        // not yet reported.
        touchFocusPaint.setColor(getResources().getColor(android.R.color.white));
        float x = event.getX();
        float y = event.getY();
        // A square reaching 75 pixels from the tap on each side; a tap at (300, 500) gives left
        // 225, top 425, right 375, bottom 575.
        touchRect = new Rect((int) (x - 75f), (int) (y - 75f), (int) (x + 75f), (int) (y + 75f));
        invalidate();
        // Zeroing the timestamp lifts the 3-second refocus delay, so the tap is not blocked by a
        // recent successful focus.
        lastFocusedTime = 0;
        autoFocus();
    }

    /**
     * Method called to get list of area.
     *
     * @return List<Camera.Area> to get area
     */
    private List<Camera.Area> getAreas() {
        Rect rect;
        if (touchRect != null) {
            // Each pixel edge is divided by the view size to get 0..1, then mapped to -1000..1000;
            // left 225 in a 1080-wide view gives 0.2083, and round(0.2083*2000 - 1000) = -583.
            int left = polygonCoordToAreaCoord(touchRect.left / (float) getWidth());
            int top = polygonCoordToAreaCoord(touchRect.top / (float) getHeight());
            int right = polygonCoordToAreaCoord(touchRect.right / (float) getWidth());
            int bottom = polygonCoordToAreaCoord(touchRect.bottom / (float) getHeight());
            rect = new Rect(left, top, right, bottom);
        } else if (!polygon.isEmpty()) {
            // Starting the minimums at 1 and the maximums at 0 assumes points lie in 0..1; the
            // loop widens them to the polygon's bounding box.
            float maxX = 0f;
            float minX = 1f;
            float maxY = 0f;
            float minY = 1f;
            for (PointF p : polygon) {
                if (p.x < minX) {
                    minX = p.x;
                }

                if (p.x > maxX) {
                    maxX = p.x;
                }

                if (p.y < minY) {
                    minY = p.y;
                }

                if (p.y > maxY) {
                    maxY = p.y;
                }
            }
            // midX is half the horizontal extent; x from 0.2 to 0.8 gives midX 0.3, so the area
            // spans 0.225..0.375 horizontally and the polygon's full height.
            float midX = (maxX - minX) / 2f;

            int left = polygonCoordToAreaCoord(midX - 0.075f);
            int top = polygonCoordToAreaCoord(minY);
            int right = polygonCoordToAreaCoord(midX + 0.075f);
            int bottom = polygonCoordToAreaCoord(maxY);
            rect = new Rect(left, top, right, bottom);
        } else {
            // With no tap and no polygon, the area is a 150x150 unit square at the center of the
            // -1000..1000 space.
            rect =
                    new Rect(
                            -DEFAULT_FOCUS_AREA_SIZE,
                            -DEFAULT_FOCUS_AREA_SIZE,
                            DEFAULT_FOCUS_AREA_SIZE,
                            DEFAULT_FOCUS_AREA_SIZE);
        }
        // A single area is returned, which fits any camera reporting at least one focus or
        // metering area.
        Camera.Area area = new Camera.Area(rect, AREA_WEIGHT);
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(area);
        return areas;
    }

    /**
     * Method called to set polygon coordinates to area coordinate.
     *
     * @param coord coordinate of the polygon
     * @return int that is coordinate value for area
     */
    private int polygonCoordToAreaCoord(float coord) {
        // Linear map with 0 to -1000, 0.5 to 0 and 1 to 1000; inputs outside 0..1, such as a tap
        // square reaching past the view edge, are clamped by the checks below.
        int areaCoord = Math.round(coord * (MAX_AREA_COORD - MIN_AREA_COORD) + MIN_AREA_COORD);

        // make sure, that the last pixel will has an appropriate area coord
        if (areaCoord > MAX_AREA_COORD) {
            areaCoord = MAX_AREA_COORD;
        }
        if (areaCoord < MIN_AREA_COORD) {
            areaCoord = MIN_AREA_COORD;
        }

        return areaCoord;
    }

    /**
     * Method called update touch rectangle.
     *
     * @param success indicate the auto focus is success or not
     * @return void
     */
    private void updateTouchRect(final boolean success) {
        if (touchRect != null) {
            // White means no result has been shown for this tap yet, so it turns green or red and
            // fades after HIDE_TOUCH_FOCUS_DELAY_MS; any other color means a result was already
            // shown, so it hides at once.
            if (touchFocusPaint.getColor() == Color.WHITE) {

                touchFocusPaint.setColor(
                        getResources()
                                .getColor(
                                        success
                                                ? android.R.color.holo_green_light
                                                : android.R.color.holo_red_light));
                invalidate();

                postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                // Skipped if a new tap has reset the paint to white in the
                                // meantime, so an older timer does not hide a fresh rectangle.
                                if (touchFocusPaint.getColor() != Color.WHITE) {
                                    // Alpha 0 hides the rectangle, while touchRect stays set and
                                    // still feeds getAreas.
                                    touchFocusPaint.setAlpha(0);
                                    invalidate();
                                }
                            }
                        },
                        HIDE_TOUCH_FOCUS_DELAY_MS);
            } else {
                touchFocusPaint.setAlpha(0);
                invalidate();
            }
        }
    }

    /**
     * Method called to add listener for picture.
     *
     * @param callback to be used
     * @return void
     */
    public void addPictureCallback(PictureCallback callback) {
        // Casts the host to this package's CameraHost; if the view was given a host of another
        // type, the cast throws ClassCastException.
        logger.logMethod();
        ((CameraHost) getCameraHost()).addPictureCallback(callback);
    }

    @Override
    public void autoFocus() {
        logger.logMethod();

        // Focus runs only if at least 3 s have passed since the last success and no run is active.
        // With lastFocusedTime 10,000 and now 12,000, the difference is 2,000 < 3,000, so the run
        // is skipped.
        long now = System.currentTimeMillis();

        if (((now - lastFocusedTime) >= DELAY_REFOCUSING_NEEDED_MS) && isAutoFocusAvailable()) {
            // just in case anything goes wrong, let's try to release focus in 5 seconds:
            autoFocusHandler.removeCallbacks(cancelAutoFocusRunnable);
            // Removing first keeps at most one timeout pending.
            autoFocusHandler.postDelayed(cancelAutoFocusRunnable, AUTO_FOCUS_TIMEOUT_MS);
            // Set before the parameters change, so isAutoFocusAvailable already returns false
            // during this run.
            isAutoFocusing = true;
            try {
                Camera.Parameters params = getCameraParameters();

                Utils.enableAutoFocus(params);

                // Areas are rebuilt for each run, so the latest tap rectangle is used.
                applyFocusAndMeteringArea(params);

                setCameraParameters(params);
                // Parameters are written before super.autoFocus, so the camera focuses on the new
                // areas.
                super.autoFocus();
            } catch (RuntimeException e) {
                // If setup or the call throws, isAutoFocusing stays true until the timeout
                // runnable calls cancelAutoFocus.
                logger.logException(e);
            }
        } else {
            // Listeners still get a completion when no focus run is started.
            autofocusCallback.onAutoFocusCompleted();
        }
    }

    @Override
    public void cancelAutoFocus() {
        logger.logMethod();
        try {
            // Exceptions from the base cancel are swallowed, so the state below is still reset.
            super.cancelAutoFocus();
        } catch (RuntimeException e) {
            // this should not happen
        }
        // Treated as a failed focus: a white rectangle turns red, then fades.
        updateTouchRect(false);
        isAutoFocusing = false;

        // Also needed when this is called directly rather than by the timeout runnable.
        autoFocusHandler.removeCallbacks(cancelAutoFocusRunnable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the rectangle appears on top of the preview.
        super.dispatchDraw(canvas);
        if (touchRect != null) {
            canvas.drawRect(touchRect, touchFocusPaint);
        }
    }

    /**
     * Method called to get preview buffer
     *
     * @return PreviewBufferImpl that is implementation of Preview Buffer Class
     */
    public PreviewBufferImpl getPreviewBuffer() {
        return previewBuffer;
    }

    @Override
    public boolean isAutoFocusAvailable() {
        logger.logMethod();
        return super.isAutoFocusAvailable() && !isAutoFocusing;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        logger.logMethod();
        // A result arriving after a timeout or cancel has cleared isAutoFocusing skips the
        // rectangle update and the base handling, but still sets the timestamp and notifies.
        if (isAutoFocusing) {
            updateTouchRect(success);
            autoFocusHandler.removeCallbacks(cancelAutoFocusRunnable);
            isAutoFocusing = false;
            super.onAutoFocus(success, camera);
        }
        // Only a success starts the 3-second refocus delay; after a failure, refocusing is allowed
        // at once.
        lastFocusedTime = (success) ? System.currentTimeMillis() : 0;
        autofocusCallback.onAutoFocusCompleted();
    }

    @Override
    public void onCameraOpen(Camera camera) throws RuntimeException {
        logger.logMethod();
        super.onCameraOpen(camera);
        this.camera = camera;
        // post runs the callback later on the view's UI thread, after onCameraOpen has returned.
        post(
                new Runnable() {
                    @Override
                    public void run() {
                        logger.logMethod();
                        cameraOpenCallback.onCameraOpened();
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        logger.logMethod();
        super.onDetachedFromWindow();
        // Shuts the dispatcher down; after this, dispatchFrame ignores every frame.
        previewBuffer.dispose();
    }

    @Override
    public void onPause() {
        logger.logMethod();
        super.onPause();
        // Cleared after super.onPause, so later startPreview and stopPreview calls are ignored
        // until onResume.
        cameraAvailable = false;
        // Detaches the frame callback, so no frames reach the buffer while paused.
        previewBuffer.deleteFrame();
    }

    @Override
    public void onResume() {
        logger.logMethod();
        super.onResume();
        cameraAvailable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch down is consumed, and only when no focus run is active; all other events go
        // to the base view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isAutoFocusAvailable()) {
            autoFocusOnTouch(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Method called to remove picture callback.
     *
     * @param callback to be removed
     * @return void
     */
    public void removePictureCallback(PictureCallback callback) {
        logger.logMethod();
        ((CameraHost) getCameraHost()).removePictureCallback(callback);
    }

    /**
     * Method called to set auto focus callback.
     *
     * @param autofocusCallback corresponding to auto focus callback
     * @return void
     */
    public void setAutofocusCallback(AutofocusCallback autofocusCallback) {
        logger.logMethod();
        this.autofocusCallback =
                (autofocusCallback == null) ? AutofocusCallback.NULL : autofocusCallback;
    }

    /**
     * Method called to set camera open callback.
     *
     * @param cameraOpenCallback corresponding to the camera open callback
     * @return void
     */
    public void setCameraOpenCallback(CameraOpenCallback cameraOpenCallback) {
        logger.logMethod();
        this.cameraOpenCallback =
                (cameraOpenCallback == null) ? CameraOpenCallback.NULL : cameraOpenCallback;
    }

    @Override
    public void startPreview() {
        logger.logMethod();
        if (cameraAvailable) {
            // Clearing tap and polygon state makes the next focus use the centered default area.
            polygon = Collections.emptyList();
            touchRect = null;
            // A focus run left over from before the restart is forgotten.
            isAutoFocusing = false;
            Camera.Parameters params = getCameraParameters();
            // When no parameters are returned, the preview is not restarted.
            if (params != null) {
                // Any running preview is stopped before it is started again.
                stopPreview();
                super.startPreview();
                // Quality, scene mode and focus areas are applied after the preview starts, in one
                // setCameraParameters call.
                applyAdvancedParameter(params);
                applyFocusAndMeteringArea(params);
                setCameraParameters(params);
                Camera.Size previewSize = getPreviewSize();
                // The buffer is sized from the resulting preview size, and this also reinstalls
                // the frame callback.
                previewBuffer.allocateFrame(previewSize.width, previewSize.height);
            }
        }
    }

    @Override
    public void stopPreview() {
        logger.logMethod();
        if (cameraAvailable) {
            super.stopPreview();
        }
    }

    @Override
    public void takePicture(PictureTransaction xact) {
        logger.logMethod();

        // Make sure the Camera currently IS focused (NOT refocusing now):
        super.onAutoFocus(true, camera);

        // Disable the preview callback before taking the picture:
        if (camera != null) {
            // Passing null stops preview frames from reaching PreviewBufferImpl while the picture
            // is taken.
            camera.setPreviewCallback(null);
        }

        // Finally, taking the picture:
        try {
            super.takePicture(xact);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notified when onAutoFocus reports a result or when autoFocus skips a run; a cancel or
     * timeout does not notify it.
     */
    public interface AutofocusCallback {

        AutofocusCallback NULL =
                new AutofocusCallback() {
                    @Override
                    public void onAutoFocusCompleted() {
                        // do nothing
                    }
                };

        void onAutoFocusCompleted();
    }

    /**
     * Receives preview frames and fans each one out to frame handlers on one background thread; it
     * hands the frame buffer back to the camera unless a handler kept it.
     */
    public class PreviewBufferImpl implements PreviewBuffer, Camera.PreviewCallback {

        /**
         * Buffer created by allocateFrame; a finished frame is returned to the camera only if it
         * is this same array.
         */
        private AtomicReference<byte[]> currentFrame = new AtomicReference<>();

        private int frameWidth = 0;

        private int frameHeight = 0;

        /**
         * Frames dispatched but not yet finished; onPreviewFrame drops new frames once this
         * reaches 2.
         */
        private AtomicInteger framesInProcessing = new AtomicInteger(0);

        /**
         * Insertion-ordered, so handlers see each frame in registration order; it is guarded by
         * synchronizing on the set itself.
         */
        private Set<FrameHandler> frameHandlers = new LinkedHashSet<>();

        /**
         * One thread runs every handler task and cleanup task in submission order, so a frame's
         * cleanup always runs after its handlers.
         */
        private ExecutorService frameDispatcher =
                Executors.newSingleThreadExecutor(
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r);
                                t.setName("FRAME_DISPATCHER");
                                return t;
                            }
                        });

        PreviewBufferImpl() {
            // default
        }

        @Override
        public void addFrameHandler(FrameHandler frameHandler) {
            logger.logMethod();
            synchronized (frameHandlers) {
                frameHandlers.add(frameHandler);
            }
        }

        /**
         * Resets the callback and stores the size. When isPreviewBufferSupported returns false, it
         * adds one buffer to the camera's callback queue, then installs this object as the
         * callback again.
         */
        synchronized void allocateFrame(int width, int height) {
            deleteFrame();
            this.frameWidth = width;
            this.frameHeight = height;

            if (!isPreviewBufferSupported()) {
                byte[] byteArray = allocateFrameBuffer(frameWidth, frameHeight);
                currentFrame.set(byteArray);
                addPreviewCallbackBuffer(byteArray);
            }
            setPreviewCallback(this);
        }

        byte[] allocateFrameBuffer(int width, int height) {
            // NV21 uses 12 bits per pixel, so 1920x1080 gives 1920*1080*12/8 = 3,110,400 bytes.
            return new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        }

        synchronized void deleteFrame() {
            setPreviewCallback(null);
        }

        public void dispatchFrame(
                final byte[] frame,
                final int frameWidthCopy,
                final int frameHeightCopy,
                final int displayOrientation) {
            // After dispose, the frame is dropped without touching the counter.
            if (!frameDispatcher.isShutdown()) {
                // Counted before queueing, so backpressure sees the frame at once; the cleanup
                // task decrements the count.
                framesInProcessing.incrementAndGet();

                // Shared by this frame's tasks: once one handler returns true, later handlers skip
                // the frame.
                final AtomicBoolean frameHandledSuccessfully = new AtomicBoolean(false);

                // dispatch frame to all handlers:
                for (final FrameHandler frameHandler : frameHandlers) {
                    // The loop runs while onPreviewFrame holds the set's lock, so add and remove
                    // wait until queueing is done; the handlers themselves run later, without that
                    // lock.
                    frameDispatcher.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    log();
                                    if (!frameHandledSuccessfully.get()) {
                                        boolean frameDone =
                                                frameHandler.handleFrame(
                                                        frame,
                                                        frameWidthCopy,
                                                        frameHeightCopy,
                                                        displayOrientation);
                                        frameHandledSuccessfully.set(frameDone);
                                    }
                                }
                            });
                }

                // Queued last, so on the single thread it runs after every handler for this frame.
                frameDispatcher.execute(
                        new Runnable() {

                            @Override
                            public void run() {

                                log();
                                framesInProcessing.decrementAndGet();
                                if (frameHandledSuccessfully.get()) {
                                    // The frame is owned by a frame handler now and we're not
                                    // recycling it for the next frame.
                                } else if (currentFrame.get() == frame) {
                                    // An unclaimed frame goes back to the camera only if it is
                                    // still the current array, so arrays from an earlier
                                    // allocation are not reused.
                                    addPreviewCallbackBuffer(frame);
                                }
                            }
                        });
            }
        }

        void dispose() {
            frameDispatcher.shutdown();
        }

        boolean isPreviewBufferSupported() {
            return DeviceProfile.getInstance(CameraView.this.getContext())
                    .isCustomRom();
        }

        boolean isUnderBackpressure() {
            // True at 2 or more frames in flight; while frames A and B wait for handlers, frame C
            // is rejected.
            return framesInProcessing.get() >= MAX_FRAMES_IN_PROCESSING;
        }

        public void log() {
            logger.logMethod();
        }

        @Override
        public synchronized void onPreviewFrame(byte[] frame, Camera camera) {
            if (isUnderBackpressure()) {
                // A rejected frame is not returned to the camera's buffer queue here.
                logger.e("Camera", "Frame rejected - too many frames in processing");
            } else {

                synchronized (frameHandlers) {
                    // Width and height come from the last allocateFrame, and the display
                    // orientation is read when the frame arrives.
                    dispatchFrame(frame, frameWidth, frameHeight, getDisplayOrientation());
                }
            }
        }

        @Override
        public void removeFrameHandler(FrameHandler frameHandler) {
            logger.logMethod();
            synchronized (frameHandlers) {
                frameHandlers.remove(frameHandler);
            }
        }
    }
}

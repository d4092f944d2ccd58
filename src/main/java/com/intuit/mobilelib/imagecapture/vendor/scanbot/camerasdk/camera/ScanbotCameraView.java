/*
 * Wraps a camera preview view in a FrameLayout and lays any other children out as overlays on top
 * of the camera surface. It tracks a resumed flag and a three-value shooting state. Pause and
 * resume reset that state, forward to the camera view and notify registered state callbacks.
 * takePicture either shoots at once or marks the shot pending and starts auto-focus, and the inner
 * autofocus callback takes the picture when focus completes. initView must run before any method
 * that touches cameraView, including layout, since those dereference it without a null check.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.commonsware.cwac.camera.PictureTransaction;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.Logger;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log.LoggerProvider;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap.Utils;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.thread.ExecutionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class ScanbotCameraView extends FrameLayout {

    public enum State {
        /**
         * idle state, means we are ready for requesting 'autoFocus' or 'takePicture'
         */
        IDLE,

        /**
         * this will indicate that shooting has been requested and is pending right now, waiting for auto-focus.
         */
        PENDING_SHOOT,

        /**
         * this will indicate that shooting has been performed and is not completed yet.
         */
        SHOOTING
    }

    /**
     * Listeners are notified in the order they were added, and adding the same callback twice has
     * no effect.
     */
    private final Set<CameraStateCallback> stateCallbacks = new LinkedHashSet<>();
    private Context context;
    private CameraHost cameraHost;

    /**
     * Gates autoFocus, startPreview, takePicture and useFlash, which silently do nothing while it
     * is false.
     */
    private boolean resumed = false;
    /**
     * Read once when the view is constructed; when true the picture transaction is not put in
     * single-shot mode.
     */
    private boolean isBatch = ImageCaptureInitializer.getImageCaptureConfig().isBatchCaptureEnabled();
    private State state = State.IDLE;
    private CameraView cameraView;

    /**
     * Set in onLayout from the camera surface size; getDisplayWidth and getDisplayHeight return
     * the lastMeasured values instead.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * These only grow: onMeasure replaces both when either dimension gets larger than what was
     * stored.
     */
    private int lastMeasuredWidth;
    private int lastMeasuredHeight;

    /**
     * This is only used for testing purposes.
     */
    public static CameraView testCameraView;

    private final Logger logger = LoggerProvider.getLogger();

    public ScanbotCameraView(final Context context) {
        super(context);
    }

    public ScanbotCameraView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    private void performSnapping() {
        // Set before the request so that takePicture calls during capture are rejected. In the
        // shown code only startPreview, onPause, onResume or setState put it back to IDLE after a
        // successful shot.
        state = State.SHOOTING;

        try {
            // Shares the same CameraHost that initView gave to the camera view.
            PictureTransaction tx = new PictureTransaction(cameraHost)
                    .needBitmap(false) // not needed, because we need byte-array only
                    .needByteArray(true)
                    .useSingleShotMode(!isBatch);
            cameraView.takePicture(tx);
        } catch (IllegalStateException e) {
            // the picture could not be taken, so we are ready again
            state = State.IDLE;
        }
    }

    private void notifyResumedState() {
        for (CameraStateCallback callback : stateCallbacks) {
            callback.onResume();
        }
    }

    private void notifyPausedState() {
        for (CameraStateCallback callback : stateCallbacks) {
            callback.onPause();
        }
    }

    void addCameraStateCallback(CameraStateCallback callback) {
        logger.logMethod();

        stateCallbacks.add(callback);
    }

    /**
     * Adding a picture callback to the camera
     */
    public void addPictureCallback(PictureCallback callback) {
        logger.logMethod();

        cameraView.addPictureCallback(callback);
    }

    public void autoFocus() {
        logger.logMethod();

        // A plain auto-focus request never takes a picture, because the callback shoots only when
        // the state is PENDING_SHOOT.
        if (!resumed) {
            return;
        }

        cameraView.autoFocus();
    }


    public int getDisplayHeight() {
        return lastMeasuredHeight;
    }


    public int getDisplayWidth() {
        return this.lastMeasuredWidth;
    }


    /**
     * Get the preview buffer
     */
    public PreviewBuffer getPreviewBuffer() {
        return this.cameraView.getPreviewBuffer();
    }


    public State getState() {
        return state;
    }

    /**
     * Initializes the {@link CameraView}
     */

    public void initView(Context context, CameraParameters cameraParameters) {
        // A non-null static testCameraView replaces the real camera view for every instance
        // created afterwards.
        this.cameraView = testCameraView == null ? new CameraView(context) : testCameraView;
        this.cameraHost = new CameraHost(context, cameraParameters);
        this.cameraView.setCameraHost(this.cameraHost);
        this.cameraView.setAutofocusCallback(new AutofocusCallbackImpl());

        // the camera view is kept as the first child, overlays are laid out above it
        addView(this.cameraView, 0);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        logger.logMethod();

        super.onLayout(changed, left, top, right, bottom);

        // The camera surface is the camera view's first child; until it exists, the overlays are
        // neither measured nor placed, and the display size is not updated.
        final View cameraSurface = cameraView.getChildAt(0);
        if (cameraSurface == null) {
            return;
        }

        int childCount = getChildCount();
        // AT_MOST specs keep each overlay no larger than the surface; the loop starts at 1 to skip
        // the camera view, which initView inserts at index 0.
        int wSpec = MeasureSpec.makeMeasureSpec(cameraSurface.getWidth(), MeasureSpec.AT_MOST);
        int hSpec = MeasureSpec.makeMeasureSpec(cameraSurface.getHeight(), MeasureSpec.AT_MOST);
        for (int i = 1; i < childCount; ++i) {
            View child = getChildAt(i);
            child.measure(wSpec, hSpec);
            child.layout(cameraSurface.getLeft(), cameraSurface.getTop(), cameraSurface.getRight(), cameraSurface.getBottom());
        }
        this.displayWidth = cameraSurface.getWidth();
        this.displayHeight = cameraSurface.getHeight();

        LogUtil.d("cameraSurface width: " + cameraSurface.getWidth());
        LogUtil.d("cameraSurface height: " + cameraSurface.getHeight());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        logger.logMethod();
        // Asks for the largest size seen so far. With EXACTLY 1080x1920 first and EXACTLY 720x1280
        // later, the stored 1080x1920 is kept and passed on with the incoming modes.
        int measuredWidth = FrameLayout.resolveSize(lastMeasuredWidth, widthMeasureSpec);
        int measuredHeight = FrameLayout.resolveSize(lastMeasuredHeight, heightMeasureSpec);

        // If either side grows, both are replaced. For example, stored 1080x1920 and a new
        // 1200x1000 become 1200x1000, so the height can shrink.
        if (lastMeasuredWidth < measuredWidth || lastMeasuredHeight < measuredHeight) {
            lastMeasuredHeight = measuredHeight;
            lastMeasuredWidth = measuredWidth;
        }
        LogUtil.d("measure width: " + lastMeasuredWidth);
        LogUtil.d("measure height: " + lastMeasuredHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(lastMeasuredWidth, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(lastMeasuredHeight, MeasureSpec.getMode(heightMeasureSpec)));
    }


    public void onPause() {
        // Throws off the main thread; a second pause without a resume in between is ignored.
        ExecutionUtils.ensureMainThread();
        logger.logMethod();

        if (!resumed) {
            return;
        }

        this.resumed = false;
        this.state = State.IDLE;

        cameraView.onPause();
        notifyPausedState();
    }


    public void onResume() {
        // Resuming twice is ignored, so listeners get one onResume per pause/resume cycle.
        ExecutionUtils.ensureMainThread();
        logger.logMethod();

        if (resumed) {
            return;
        }

        this.resumed = true;
        this.state = State.IDLE;

        cameraView.onResume();
        notifyResumedState();
    }


    void removeCameraStateCallback(CameraStateCallback callback) {
        logger.logMethod();

        stateCallbacks.remove(callback);
    }

    /**
     * Removing a given picture callback from camera
     */
    public void removePictureCallback(PictureCallback callback) {
        logger.logMethod();

        cameraView.removePictureCallback(callback);
    }

    public void setCameraOpenCallback(CameraOpenCallback cameraOpenCallback) {
        logger.logMethod();

        cameraView.setCameraOpenCallback(cameraOpenCallback);
    }

    public void setState(State state) {
        this.state = state;
    }


    public void startPreview() {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        // Restarting the preview is what returns a finished SHOOTING state to IDLE during a
        // resumed session.
        state = State.IDLE;

        cameraView.startPreview();
    }

    /**
     * Main method for taking a picture with camera
     *
     * @param withAutoFocus if "true" - auto-focus is run first and the picture is taken once it completes
     */
    public void takePicture(final boolean withAutoFocus) {
        logger.logMethod();

        if (!resumed) {
            return;
        }

        // Only one shot at a time: calls while PENDING_SHOOT or SHOOTING are dropped, not queued.
        if (state != State.IDLE) {
            return;
        }

        // Stops any focus run already in progress so that its completion does not interfere with
        // this request.
        cameraView.cancelAutoFocus();

        if (withAutoFocus) {
            // The state must be set before autoFocus() so that the completion callback sees
            // PENDING_SHOOT and fires the shot.
            state = State.PENDING_SHOOT;
            autoFocus();
        } else {
            performSnapping();
        }
    }


    public void useFlash(boolean enabled) {
        logger.logMethod();
        if (!resumed) {
            return;
        }
        Camera.Parameters parameters = cameraView.getCameraParameters();

        // Uses torch mode, so the light stays on continuously; on cameras without flash support
        // the call does nothing.
        if (Utils.isFlashSupported(parameters)) {
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            cameraView.setCameraParameters(parameters);
        }
    }

    private class AutofocusCallbackImpl implements CameraView.AutofocusCallback {
        @Override
        public void onAutoFocusCompleted() {
            logger.logMethod();

            // Ignores completions when no shot is pending, such as after a plain autoFocus() or
            // after pause reset the state.
            if (state == State.PENDING_SHOOT) {
                performSnapping();
            }
        }
    }
}

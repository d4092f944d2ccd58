/*
 * Turns the camera preview into a guided document capture screen, built on ScanbotCameraView.
 * Contour detection results for each preview frame go to several result handlers: the polygon
 * overlay, a guidance handler that maps each DetectionResult to an instruction id for the
 * OnInstructionListener, a startup handler that hides the progress bar, and the detector frame
 * handler whose W2, multi-form, font size, bounds and orientation detectors report back through
 * the callback methods for logging. initCameraView must run, through the XML constructor or
 * setOverlayView, before onResume attaches these handlers. onPause detaches them and disposes
 * detector singletons, and cleanUp tears everything down. One Handler on the constructing thread's
 * looper carries all posted UI work and the two timeout runnables.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.intuit.mobile.detectors.FontSizeDetector;
import com.intuit.mobile.detectors.FontSizeDetectorCallback;
import com.intuit.mobile.detectors.OrientationDetector;
import com.intuit.mobile.detectors.OrientationDetectorCallback;
import com.intuit.mobile.detectors.OrientationType;
import com.intuit.mobile.detectors.OutOfBoundsDetector;
import com.intuit.mobile.detectors.OutOfBoundsDetectorCallback;
import com.intuit.mobile.multiform.MultiFormDetector;
import com.intuit.mobile.multiform.MultiFormDetectorCallback;
import com.intuit.mobile.w2scanner.W2Field;
import com.intuit.mobile.w2scanner.W2Scanner;
import com.intuit.mobile.w2scanner.W2ScannerCallback;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.ImageCaptureListener;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.framehandlers.DebugFrameHandler;
import com.intuit.mobilelib.imagecapture.framehandlers.IntuitDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.listeners.CameraStateListener;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.util.Utils;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.AutoSnappingController;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.CameraOpenCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.CameraParameters;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui.PolygonView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import net.doo.snap.lib.detector.DetectionResult;
import net.doo.snap.lib.detector.DetectionScores;

public class ScanbotImageCaptureView extends ScanbotCameraView implements CameraOpenCallback, PictureCallback,
        W2ScannerCallback, MultiFormDetectorCallback, FontSizeDetectorCallback, OutOfBoundsDetectorCallback, OrientationDetectorCallback {

    private static final String TAG = "ScanbotImageCaptureView";

    public static final int LAST_SPOKEN_THRESHOLD = 2000;

    private Context mContext = null;
    /**
     * Layout resource read from the XML attribute; 0 means none was given, and then no overlay is
     * inflated.
     */
    private int overlayLayoutId = 0;
    private ImageCaptureListener imageCaptureListener = null;
    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that built the
     * view; every post and postDelayed below runs there.
     */
    private Handler handler = new Handler();
    private CameraStateListener cameraStateListener;
    private AutoSnappingController autoSnappingController = null;
    private ContourDetectorFrameHandler contourDetectorFrameHandler = null;
    private IntuitDetectorFrameHandler intuitDetectorFrameHandler = null;
    private DebugFrameHandler debugFrameHandler = null;
    private PolygonView polygonView = null;
    private ContourDetectorFrameHandler.ResultHandler userGuidanceResultHandler = null;
    private StartUpResultHandler startupResultHandler = null;
    private ScanbotInitializationListener scanbotInitializationListener = null;
    private View overlayView;
    private boolean cameraInitialized = false;
    private int currentInstructionId = 0;
    /**
     * Set by takePicture and showCapturingUI and cleared by onPictureTaken, hideCapturingUI and
     * onResume; while it is true and the camera is initialized, displayInstruction ignores frames.
     */
    private boolean isCapturing = false;
    private OnInstructionListener instructionListener;
    public long lastSpokenMillis;
    private boolean isDebugMode = false;
    private boolean isEdgeDetectionUIBlocked = false;
    private boolean isInstructionUIBlocked = false;
    /**
     * Read from the config once, at construction; enableEdgeDetection can change it later, and
     * displayInstruction returns early while it is false.
     */
    private boolean isEdgeDetectionEnable = ImageCaptureInitializer.getImageCaptureConfig().isEdgeDetectionEnabled();
    /**
     * Overwritten by autoCaptureEnabled, which ANDs its argument with the config flag, so it can
     * never become true when the config turns auto capture off.
     */
    private boolean isAutoCaptureEnable = ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled();
    /**
     * Holds "type=rect" strings added by processW2Field; onW2ScanningComplete replaces it with a
     * new list only after it logs a successful template match.
     */
    ArrayList<String> fieldsDetectedList = new ArrayList<>();
    private boolean isBatch = ImageCaptureInitializer.getImageCaptureConfig().isBatchCaptureEnabled();

    /**
     * Scheduled with the config's auto capture timeout by onCameraOpened and by the error results
     * in displayInstruction, and cancelled when a usable contour arrives or an auto snap fires; if
     * it runs, it shows the can't-find message and turns auto capture off.
     */
    protected Runnable disableAutoCapture = new Runnable() {
		@Override
		public void run() {
             if ((ImageCaptureInitializer.getImageCaptureConfig().isMsgBubblesEnabled()) &&
                     (isEdgeDetectionEnable) &&
                    (isAutoCaptureEnable) &&
                     (autoSnappingController != null)) {
                 showInstruction(R.id.sc_imagecapture_cant_find_w2);
                 autoCaptureEnabled(false);
			}
		}
	};

    /**
     * Posted 10000 ms after onResume when a startup handler exists; the first detected frame or
     * onPause removes it, so it only runs when no frame arrives in time.
     */
    private Runnable failedToAcquireCamera = new Runnable() {
        @Override
        public void run() {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(R.string.sc_imagecapture_camera_error);
            alertDialog.setMessage(getResources().getString(R.string.sc_imagecapture_camera_error_cannot_connect));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(
                    R.string.sc_imagecapture_dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Dismissing the error dialog is reported as a capture cancel, so the
                            // host can leave the screen.
                            if (imageCaptureListener != null) {
                                imageCaptureListener.onImageCaptureCancel();
                            }
                        }
                    });

            // Showing a dialog whose activity is already finishing would fail because its window
            // is being torn down; the cast requires the view's context to be an Activity.
            if (!((Activity) getContext()).isFinishing()) {
                alertDialog.show();
            }
        }
    };
    private AutoCaptureListener autoCaptureListener = null;
    private MultiFormDetectorListener multiFormDetectorListener = null;

	/**
	 * Handles the first detected frame after each resume: it cancels the connection timeout, then
	 * 200 ms later notifies the initialization listener, hides the progress bar and sets
	 * cameraInitialized. Every path returns false.
	 */
	private class StartUpResultHandler implements ContourDetectorFrameHandler.ResultHandler {

		@Override
		public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
			// Runs on every frame, so the timeout is cancelled as soon as any frame arrives.
			handler.removeCallbacks(failedToAcquireCamera);

			if (cameraInitialized) {
				return false;
			}
			// If the overlay has no startup progress bar, nothing is posted and cameraInitialized
			// stays false, so displayInstruction never skips frames while capturing.
			final View progressBar = overlayView.findViewById(R.id.startupProgressBar);
			if (progressBar != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// scanbotInitializationListener is called without a null check, so it must
						// be set whenever the startup handler is enabled and the overlay has a
						// progress bar.
						scanbotInitializationListener.onScanbotInitialized();
						progressBar.setVisibility(View.GONE);
						cameraInitialized = true;
					}
				}, 200);
			}

			return false;
		}

		/**
		 * Called by addContourDetectFrameHandlers before the handler is re-added, so each resume
		 * runs the startup sequence again.
		 */
		public void reset() {
			cameraInitialized = false;
		}
	}
    /**
     * True while a disableAutoCapture runnable is pending; it keeps repeated error frames from
     * queueing one runnable per frame.
     */
    private boolean toDisableAutoCapture = false;
    /**
     * Set on the first non-negative W2 scanner result and cleared on every resume.
     */
    private boolean foundW2Template = false;

    /**
     * Only registers callbacks and reads the debug flag; the overlay and the frame handler wiring
     * come later, from setOverlayView.
     */
    public ScanbotImageCaptureView(Context context) {
        super(context);
        init(context);
    }

    public ScanbotImageCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The maximum preview resolution comes from the config and is passed to initView before
        // anything else is wired.
        CameraParameters cameraParameters = new CameraParameters();
        cameraParameters.setCameraMaximumResolution(ImageCaptureInitializer.getImageCaptureConfig().getCameraMaximumResolution());
        super.initView(context, cameraParameters);
        init(context);

        // read attrs from XML layout
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageCaptureView, 0, 0);
        // The TypedArray is recycled in finally, so it is released even if reading the attribute
        // throws.
        try {
            overlayLayoutId = a.getResourceId(R.styleable.ImageCaptureView_sc_imagecapture_image_capture_view_overlay_layout, 0);
        } finally {
            a.recycle();
        }

        // The overlay is inflated only when the attribute names a layout resource; otherwise
        // setOverlayView has to supply one before onResume uses overlayView.
        if (overlayLayoutId != 0 && Utils.isLayoutResourceId(mContext, overlayLayoutId)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the layout parameters come from this parent; the view is
            // then added explicitly.
            overlayView = inflater.inflate(overlayLayoutId, this, false);

            setupUIColorDrawable(overlayView);

            addView(overlayView);
            initCameraView();
        }
    }

    /**
     * Empty package-private hook that receives the overlay before it is wired to the camera.
     */
    void setupUIColorDrawable(View v) {}

    private void init(Context context) {
        this.mContext = context;
        // Registering this view as a picture callback is what lets onPictureTaken reset the
        // capture state after each shot.
        addPictureCallback(this);
        currentInstructionId = 0;
        isCapturing = false;
        isDebugMode = ImageCaptureInitializer.getImageCaptureConfig().isDebug();
    }

    // assumption: inflated view already exists.
    public void setOverlayView(View inflatedOverlayView) {
        // Runs the same wiring as the XML constructor, but the given view is not added as a child
        // here.
        overlayView = inflatedOverlayView;
        setupUIColorDrawable(overlayView);
        initCameraView();
    }

    /**
     * The order matters: show the progress bar, attach the contour frame handler, build the result
     * handlers from the overlay, create the AutoSnappingController on that frame handler, set up
     * auto capture, and register the camera open callback.
     */
    private void initCameraView() {
        // before the camera is ready, display indefinite progress bar
        // always show the progress bar at startup
        final View progressBar = overlayView.findViewById(R.id.startupProgressBar);

        if (progressBar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
        // The config may name a class with a static attach(ScanbotCameraView) method; invoke(null,
        // this) calls it statically. Any failure, such as a missing class or method, an exception
        // thrown inside it, or a result that is not a ContourDetectorFrameHandler, falls back to
        // the default attach.
        String frameHandlerName = config.getContourFrameHandlerClassName();
        if (frameHandlerName != null && frameHandlerName.isEmpty() == false) {
            try {
                Method method = Class.forName(frameHandlerName).getMethod("attach", ScanbotCameraView.class);
                contourDetectorFrameHandler = (ContourDetectorFrameHandler) method.invoke(null, this);
            } catch (Exception e) {
                contourDetectorFrameHandler = ContourDetectorFrameHandler.attach(this);
            }
        } else {
            contourDetectorFrameHandler = ContourDetectorFrameHandler.attach(this);
        }
        // Needs overlayView, because it looks up the polygon view inside the overlay.
        initContourDetectFrameHandlers();
        autoSnappingController = new AutoSnappingController(this, contourDetectorFrameHandler);
        autoSnappingController.recordCameraStartTime();
        contourDetectorFrameHandler.updateContourDetector(this);

        if (isAutoCaptureEnable) {
            this.autoCaptureEnabled(true);
            // On an auto snap, it detaches the detector frame handlers, cancels a pending auto
            // capture disable and notifies the listener before the picture is taken.
            autoSnappingController.setAutoSnappingCallback(new AutoSnappingController.AutoSnappingCallback() {
                @Override
                public boolean onAutoSnapping() {
                    cleanUpDetectorFrameHandler();
                    handler.removeCallbacks(disableAutoCapture);
                    if (autoCaptureListener != null) {
                        autoCaptureListener.onAutoSnapping();
                    }
                    return false;
                }
            });
            // The config's auto capture delay is what sets the controller's sensitivity.
            autoSnappingController.setSensitivity(config.getScanbotAutoCaptureDelay());
        } else {
            // In manual mode the capture mode is logged as not automatic, and the controller is
            // turned off rather than left unconfigured.
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCapture(false);
            autoSnappingController.setEnabled(false);
        }
        // With this registered, onCameraOpened starts the no-frame timeout.
        this.setCameraOpenCallback(this);
    }

    private void initContourDetectFrameHandlers() {
        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();

        polygonView = (PolygonView) overlayView.findViewById(R.id.sc_imagecapture_document_outline);
        UIConfigValueParser parser = new UIConfigValueParser(getContext());
        String color = ImageCaptureInitializer.getImageCaptureConfig().getGoodDocPolygonOverlayColor();
        parser.parse(color);
        // If the configured color string does not parse as a color, the default config's color is
        // parsed instead; parse returns the parser, which is why the call can be chained.
        if (parser.isColor()) {
            polygonView.setStrokeColor(parser.getColorID());
        } else {
            ImageCaptureConfig defaultConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
            polygonView.setStrokeColor(parser.parse(defaultConfig.getGoodDocPolygonOverlayColor()).getColorID());
        }
        if ((false == isAutoCaptureEnable) && (false == config.isW2TemplateDetectionEnabled())) {
            //follow user setting:  hide polygon overlay if auto capture and w2 Template detection are disabled.
            polygonView.setVisibility(View.INVISIBLE);
        }

        if (false == isEdgeDetectionEnable) {
            //follow user setting - hide polygon overlay.
            polygonView.setVisibility(View.INVISIBLE);
            // Clearing the reference makes every later add, remove and showEdgeDetectionUI call
            // skip the polygon overlay for the rest of this view's life; enableEdgeDetection does
            // not bring it back.
            polygonView = null;
        }

        userGuidanceResultHandler = new ContourDetectorFrameHandler.ResultHandler() {
            @Override
            public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
                // The latest scores are kept so takePicture can log the scores of the last frame
                // seen before the shot.
                ScanbotImageCaptureView.this.currentDetectionScores = detectedFrame.detectionScores;
                DetectionResult res = detectedFrame.detectionResult;
                displayInstruction(res);

                return false;
            }
        };
        // When the startup handler is disabled, nothing hides the progress bar on the first frame.
        // The "cannot connect" dialog is then not scheduled on resume.
        if (config.isStartUpHandlerEnabled()) {
            startupResultHandler = new StartUpResultHandler();
        } else {
            startupResultHandler = null;
        }

        // Attached to the preview buffer here; cleanUpDetectorFrameHandler removes it again on
        // capture, on an auto snap and on cleanUp.
        intuitDetectorFrameHandler = IntuitDetectorFrameHandler.attach(ScanbotImageCaptureView.this);
        if (config.isDebug()) {
            if (config.isSavingFrameData()) {
                debugFrameHandler = DebugFrameHandler.attach(ScanbotImageCaptureView.this);
            }
        }
        // Set only here, so the time that onW2ScanningComplete reports runs from view wiring, not
        // from the latest resume.
        templateDetectionStartTime = System.currentTimeMillis();

    }
    /**
     * Registers this view as the callback of each detector singleton the config enables. It is
     * called on every addContourDetectFrameHandlers, after onPause disposed the W2, multi-form and
     * font size instances.
     */
    private void initIntuitDetectors() {
        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
            if (config.isW2TemplateDetectionEnabled()) {
				W2Scanner.getInstance(getContext()).setScannerCallback(this);
            }
            if (config.isMultiformDetectionIntuitEnabled()) {
				MultiFormDetector.getInstance(getContext()).setMultiFormDetectorCallback(this);
            }
            if (config.isSmallTextDetectionEnabled()) {
				FontSizeDetector.getInstance(getContext()).setFontSizeDetectorCallback(this);
            }
            if (config.isOutOfBoundDetectionEnabled()) {
				OutOfBoundsDetector.getInstance(getContext()).setOutOfBoundsDetectorCallback(this);
            }
            if (config.isOrientationDetectorEnabled()) {
				OrientationDetector.getInstance(getContext()).setOrientationDetectorCallback(this);
            }
    }

    /**
     * Removes the detector and debug handlers from the preview buffer and stops the detector
     * handler; the fields keep their references, and only cleanUp nulls
     * intuitDetectorFrameHandler.
     */
    private void cleanUpDetectorFrameHandler()
    {
        if (intuitDetectorFrameHandler != null) {
            getPreviewBuffer().removeFrameHandler(intuitDetectorFrameHandler);
            intuitDetectorFrameHandler.stop();
        }
        if  (debugFrameHandler != null) {
            getPreviewBuffer().removeFrameHandler(debugFrameHandler);
        }
    }
    private boolean acquiredFocus = false;
    /**
     * Updated by the guidance handler on every frame and stays null until the first frame arrives.
     */
    private DetectionScores currentDetectionScores = null;

    /**
     * Runs for every contour frame through the guidance handler. Usable results (OK, too small,
     * bad angles, bad aspect ratio, slim) cancel a pending auto capture disable and re-enable auto
     * capture. Error results (too dark, too noisy, nothing detected) start that timer once. Each
     * result posts its message only when its config flag allows it; otherwise all instructions are
     * hidden.
     */
    private void displayInstruction(DetectionResult detectionResult) {
        if (isCapturing && cameraInitialized) {
            return;
        }

        // Pre capture.

        if (notFocusedOnStart) {
            // A one-time autofocus on the first frame that reaches this point after construction;
            // the flag is never set back to true.
            notFocusedOnStart = false;
            autoFocus();// focus when the preview just appears.
        }

        contourDetectorFrameHandler.updateContourDetector(ScanbotImageCaptureView.this);

        // Disable any helpful messages during document snap if edge detection is turned off
        if (isEdgeDetectionEnable == false) return;

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCaptureStatus(detectionResult);

        long autoCaptureTimeout = ImageCaptureInitializer.getImageCaptureConfig().getAutoCaptureTimeout();
        boolean b_instruction_displayed = false;
        final ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();

        // Contour detection says it's a full document
        if (DetectionResult.OK == detectionResult) {
            // Because autoCaptureEnabled(true) ANDs with the config, isAutoCaptureEnable inside
            // the posted runnable matches the config's auto capture flag.
            if (acquiredFocus == false) {
                acquiredFocus = true;
            }
            if (toDisableAutoCapture) {
                handler.removeCallbacks(disableAutoCapture);
                toDisableAutoCapture = false;
            }
            if (autoSnappingController != null) {
                autoCaptureEnabled(true);
            }
            if (imageCaptureConfig.isMsgOKEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAutoCaptureEnable) {
                            showInstruction(R.id.sc_imagecapture_hold_steady);
                        } else if ((imageCaptureConfig.isW2TemplateDetectionEnabled()) && (imageCaptureConfig.isW2TemplateDetectionUIEnabled())) {
                            // Once a template has been found, this branch shows nothing, yet
                            // b_instruction_displayed stays true, so the instruction shown last
                            // stays on screen instead of being hidden.
                            if (!foundW2Template) {//w2 field detection is enabled but no w2 template found yet.
                                // only show the template matching message if the template was never found before.
                                showInstruction(R.id.sc_imagecapture_matching_template);
                            }
                        }
                        else {
                            showInstruction(R.id.sc_imagecapture_snap_pic);
                        }
                    }
                });
                b_instruction_displayed = true;
            }
        }
        // Document too small for recognition
        else if (DetectionResult.OK_BUT_TOO_SMALL == detectionResult) {

            acquiredFocus = false;
            if (toDisableAutoCapture) {
                handler.removeCallbacks(disableAutoCapture);
                toDisableAutoCapture = false;
            }
            if (autoSnappingController != null) {
                autoCaptureEnabled(true);
            }
            if (imageCaptureConfig.isMsgFontTooSmallEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_move_closer);
                    }
                });
                b_instruction_displayed = true;

            }
        }
        // Document angle too bad
        else if (DetectionResult.OK_BUT_BAD_ANGLES == detectionResult) {

            acquiredFocus = false;
            if (toDisableAutoCapture) {
                handler.removeCallbacks(disableAutoCapture);
                toDisableAutoCapture = false;
            }
            if (autoSnappingController != null) {
                autoCaptureEnabled(true);
            }

            if (imageCaptureConfig.isMsgBadAnglesEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_minimize_tilt);
                    }
                });
                b_instruction_displayed = true;
            }
        }
        // Document aspect ratio too bad
        else if (DetectionResult.OK_BUT_BAD_ASPECT_RATIO == detectionResult) {

            acquiredFocus = false;
            if (toDisableAutoCapture) {
                handler.removeCallbacks(disableAutoCapture);
                toDisableAutoCapture = false;
            }
            if (autoSnappingController != null) {
                autoCaptureEnabled(true);
            }

            if (imageCaptureConfig.isMsgBadAspectRatioEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_rotate);
                    }
                });
                b_instruction_displayed = true;
            }
        }
        // Document too slim for recognition
        else if (DetectionResult.OK_BUT_SLIM_DOCUMENT == detectionResult) {

            // No message exists for a slim document, so b_instruction_displayed stays false and
            // the code below hides all instructions.
            if (isDebugMode) LogUtil.d("IntuitExtensions", "Slim document");
            acquiredFocus = false;
            if (toDisableAutoCapture) {
                handler.removeCallbacks(disableAutoCapture);
                toDisableAutoCapture = false;
            }
            if (autoSnappingController != null) {
                autoCaptureEnabled(true);
            }
        }
        // Document lighting too dark for recognition
        else if (DetectionResult.ERROR_TOO_DARK == detectionResult) {

            acquiredFocus = false;
            // Example: with a 5000 ms timeout, the first dark frame at t schedules the disable for
            // t+5000 and later error frames add nothing; an OK frame before then removes it and
            // clears the flag.
            if (toDisableAutoCapture == false) {
                handler.postDelayed(disableAutoCapture, autoCaptureTimeout);
                toDisableAutoCapture = true;
            }

            if (imageCaptureConfig.isMsgTooDarkEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_low_light);
                    }
                });
                b_instruction_displayed = true;

            }
        }
        // Document background too noisy
        else if (DetectionResult.ERROR_TOO_NOISY == detectionResult) {

            acquiredFocus = false;
            if (toDisableAutoCapture == false) {
                handler.postDelayed(disableAutoCapture, autoCaptureTimeout);
                toDisableAutoCapture = true;
            }
            if (imageCaptureConfig.isMsgTooNoisyEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_looking_for_w2);
                    }
                });
                b_instruction_displayed = true;

            }
        }
        // No document detected. Maybe out of screen boundaries.
        else if (DetectionResult.ERROR_NOTHING_DETECTED == detectionResult) {

            acquiredFocus = false;
            if (toDisableAutoCapture == false) {
                handler.postDelayed(disableAutoCapture, autoCaptureTimeout);
                toDisableAutoCapture = true;
            }

            if (imageCaptureConfig.isMsgNothingDetectedEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInstruction(R.id.sc_imagecapture_looking_for_w2);
                    }
                });
                b_instruction_displayed = true;

            }
        }

        // Reached when the result produced no message, such as a slim document or a message turned
        // off in the config; hiding runs on the handler like the showing does.
        if ((b_instruction_displayed == false) || (false == isEdgeDetectionEnable)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideAllInstructions();
                }
            });
        }
	}

	private void showInstruction(int id) {
		// With no listener set, instructions are dropped without any error.
		if (instructionListener == null) {
			return;
		}
		instructionListener.showInstruction(id);
	}

	private void hideInstruction(int id) {
		View msgView = overlayView.findViewById(id);
		
		if (msgView != null) {
			if (msgView.getVisibility() == View.VISIBLE) {
				msgView.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void hideCurrentInstruction() {
		if (instructionListener != null) {
			instructionListener.hideCurrentInstruction();
		}
	}

    private void hideStartupProgressBar() {
        final View progressBar = overlayView.findViewById(R.id.startupProgressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the cancel button and reports the cancel, just as dismissing the camera error dialog
     * does.
     */
    public void close() {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCancelButtonCapture();
        if (imageCaptureListener != null) {
            imageCaptureListener.onImageCaptureCancel();
        }
    }

    /**
     * Example: if the config turns auto capture off, autoCaptureEnabled(true) stores and applies
     * false. The changed flag is computed before setEnabled so the listener learns whether the
     * controller's state actually flipped. This requires initCameraView to have run and cleanUp
     * not to have run yet.
     */
    public void autoCaptureEnabled(boolean enable) {
        // Auto capture is never switched on in manual mode (auto capture off in the config).
        enable = enable && ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled();
        isAutoCaptureEnable = enable;
        // The capture mode is logged only when the configured provider name matches this string.
        if ("Scanbot".equals(ImageCaptureInitializer.getImageCaptureConfig().getImageCaptureProvider())) {
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCaptureMode(enable);
        }
        boolean autoCaptureEnableStatusChanged = autoSnappingController.isEnabled() != enable;
        autoSnappingController.setEnabled(enable);

        if (autoCaptureListener != null) {
            autoCaptureListener.onAutoCaptureStatusChange(enable, autoCaptureEnableStatusChanged);
        }
    }

    public boolean isCapturing() {
        return isCapturing;
    }

    /**
     * Undoes showCapturingUI: it re-adds the overlay and guidance handlers, hides instructions and
     * re-enables auto capture, clearing isCapturing last. cameraStateListener must be set first.
     */
    public void hideCapturingUI() {//will show the auto-capture UI
        cameraStateListener.onStopCapturing();
        if (contourDetectorFrameHandler != null) {
            if (polygonView != null) {
                contourDetectorFrameHandler.addResultHandler(polygonView);
            }
            if (userGuidanceResultHandler != null) {
                contourDetectorFrameHandler.addResultHandler(userGuidanceResultHandler);
            }
        }
        hideAllInstructions();
        autoCaptureEnabled(true);
        isCapturing = false;
    }

    /**
     * isCapturing is set before the handlers are removed, so any guidance frame still in flight
     * returns early once the camera is initialized.
     */
    public void showCapturingUI() {//will hide the auto-capture UI
        cameraStateListener.onStartCapturing();
        isCapturing = true;
        hideAllInstructions();
        if (contourDetectorFrameHandler != null) {
            if (polygonView != null) {
                contourDetectorFrameHandler.removeResultHandler(polygonView);
            }
            if (userGuidanceResultHandler != null) {
                contourDetectorFrameHandler.removeResultHandler(userGuidanceResultHandler);
            }
        }
        if (instructionListener != null) {
            instructionListener.showCapturingUI();
        }
    }

    public void hideProgressBar() {
        final View progressBar = overlayView.findViewById(R.id.startupProgressBar);
        // Uses INVISIBLE rather than GONE, so the bar keeps its place in the layout.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A full pause/resume cycle: handlers are detached and re-attached, pending runnables are
     * dropped, detector singletons are disposed and re-registered, and the startup timeout starts
     * again.
     */
    public void resetCamera()
    {
        onPause();
        onResume();
    }

	public void onFlashClick(boolean enable) {
		ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logFlashButton();
		this.useFlash(enable);
}

	public int getCurrentInstructionId() {
		return currentInstructionId;
	}

	public void setCurrentInstructionId(int currentInstructionId) {
		this.currentInstructionId = currentInstructionId;
	}
	
	public void hideAllInstructions() {
		if (instructionListener != null) {
			instructionListener.hideAllInstructions();
		}
	}

    /**
     * Handlers are removed while contourDetectorFrameHandler is still set, and the snapping
     * callback is cleared before the controller is dropped. Afterwards autoCaptureEnabled and
     * hideCapturingUI would dereference a null controller, so the view must not be used again.
     */
    public void cleanUp() {
        removePictureCallback(this);
        cleanUpCallbacks();
        removeContourDetectFrameHandlers();
        contourDetectorFrameHandler = null;
        polygonView = null;
        userGuidanceResultHandler = null;
        startupResultHandler = null;
        setImageCaptureListener(null);
        setAutoCaptureListener(null);
        autoSnappingController.setAutoSnappingCallback(null);
        autoSnappingController = null;
        cleanUpDetectorFrameHandler();
        intuitDetectorFrameHandler = null;
        // Clean up handler callbacks
        handler.removeCallbacksAndMessages(null);
        // Ask kindly to hurry up
        System.gc();
    }

    /**
     * Removes only the auto capture disable, leaving other posted work in place.
     */
    public void cleanUpCallbacks() {
        //remove all scheduled callbacks
        handler.removeCallbacks(disableAutoCapture);
    }

	/**
	 * Receives overlay view ids (R.id values) from displayInstruction, processW2Field and the auto
	 * capture disable, and is asked to clear them on capture and on resume.
	 */
	public interface OnInstructionListener {		
		public void showInstruction(int id);
		
		public void hideCurrentInstruction();
		
		public void showCapturingUI();

		public void hideAllInstructions();
	}

	public boolean isEdgeDetectionUIBlocked() {
		return isEdgeDetectionUIBlocked;
	}

	public void blockEdgeDetectionUI(boolean blocked) {
		this.isEdgeDetectionUIBlocked = blocked;
	}


	public boolean isInstructionUIBlocked() {
		return isInstructionUIBlocked;
	}

	public void blockInstructionUI(boolean blocked) {
		this.isInstructionUIBlocked = blocked;
	}

	/**
	 * It takes effect right away in displayInstruction and showEdgeDetectionUI, and in
	 * addContourDetectFrameHandlers at the next resume.
	 */
	public void enableEdgeDetection(boolean enable) {
		this.isEdgeDetectionEnable = enable;
	}
	
	/**
	 * Shows the polygon only when both the argument and edge detection are true; it does nothing
	 * if the polygon was cleared during setup.
	 */
	public void showEdgeDetectionUI(boolean show) {

		if (polygonView != null) {
			if (false == show || false == isEdgeDetectionEnable) {
				polygonView.setVisibility(View.INVISIBLE);
			} else {
				polygonView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setCameraStateListener(CameraStateListener listener) {
        cameraStateListener = listener;
    }

	/**
	 * It shares toDisableAutoCapture with displayInstruction, so an error frame arriving after the
	 * camera opens does not add a second disable.
	 */
	@Override
	public void onCameraOpened() {
		/* disable a bubble after a bunch of seconds if no frame is
		 * returned by the camera
		 */
        long autoCaptureTimeout = ImageCaptureInitializer.getImageCaptureConfig().getAutoCaptureTimeout();
		if (toDisableAutoCapture == false) {
			handler.postDelayed(disableAutoCapture, autoCaptureTimeout);
			toDisableAutoCapture = true;
		}
	}


	/**
	 * The detector handlers are removed before the shot, and the scores of the last frame are
	 * logged before isCapturing is set and the parent captures.
	 */
	@Override
	public void takePicture(boolean shutterSoundEnabled) {
        cleanUpDetectorFrameHandler();
        logDetectionScores();
        this.isCapturing = true;
        super.takePicture(shutterSoundEnabled);
    }

    private boolean notFocusedOnStart = true;

    /**
     * The image data is not used here; this only ends the capture state and returns the camera
     * view to IDLE.
     */
    @Override
    public void onPictureTaken(byte[] image, int imageOrientation) {
        isCapturing = false;
        super.setState(ScanbotCameraView.State.IDLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Falls back to ORIENTATION_UNDEFINED when no context was stored.
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (mContext != null) {
            orientation = mContext.getResources().getConfiguration().orientation;
        }

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImageCaptureLaunch();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logOrientationChangedCapture(orientation);

    }

    @Override
    public void onPause() {
        super.onPause();
        removeContourDetectFrameHandlers();
        // Remove pending runnables declared on this thread
        handler.removeCallbacks(failedToAcquireCamera);
        // Remove pending runnables declared on all threads
        handler.removeCallbacksAndMessages(null);
        // Only these three singletons are disposed; onResume registers callbacks again through
        // initIntuitDetectors.
        W2Scanner.disposeInstance();
        MultiFormDetector.disposeInstance();
        FontSizeDetector.disposeInstance();
    }

    @Override
    public void onResume() {
        // The progress bar is shown through a post, so it runs on the handler's looper after the
        // current work rather than inline.
        super.onResume();
        this.isCapturing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideAllInstructions();
                final View progressBar = overlayView.findViewById(R.id.startupProgressBar);

                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // The handlers must be attached before the timeout is scheduled, since the startup handler
        // is what cancels it.
        addContourDetectFrameHandlers();
        // If no detected frame arrives within 10,000 ms, the connection error dialog is shown. The
        // startup handler or onPause cancels it, so it is scheduled only with a startup handler.
        if (startupResultHandler != null) {
            handler.postDelayed(failedToAcquireCamera, 10000);
        }
        // Clearing this, and telling the detector handler, makes template messages start again
        // from "matching" after each resume.
        foundW2Template = false;
        if (intuitDetectorFrameHandler != null) {
            intuitDetectorFrameHandler.setFoundW2Template(foundW2Template);
            intuitDetectorFrameHandler.resetStatus();
        }
    }

    /**
     * The polygon overlay is attached only when edge detection or W2 template detection is
     * enabled. The startup handler is reset before it is re-added, and detector callbacks are
     * registered before the frame handler is enabled.
     */
    public void addContourDetectFrameHandlers() {
        if (contourDetectorFrameHandler != null) {
            ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();

            if (polygonView != null) {
                if (isEdgeDetectionEnable || config.isW2TemplateDetectionEnabled()) {
                    contourDetectorFrameHandler.addResultHandler(polygonView);
                    polygonView.setVisibility(View.VISIBLE);
                } else {
                    polygonView.setVisibility(View.INVISIBLE);
                }
            }
            if (userGuidanceResultHandler != null) {
                contourDetectorFrameHandler.addResultHandler(userGuidanceResultHandler);
            }
            if (startupResultHandler != null) {
                startupResultHandler.reset();
                contourDetectorFrameHandler.addResultHandler(startupResultHandler);
            }

            if (intuitDetectorFrameHandler != null) {
                contourDetectorFrameHandler.addResultHandler(intuitDetectorFrameHandler);
            }
            initIntuitDetectors();

            contourDetectorFrameHandler.setEnabled(true);
        }
    }


    public void removeContourDetectFrameHandlers() {
        if (contourDetectorFrameHandler != null) {
            if (polygonView != null) {
                contourDetectorFrameHandler.removeResultHandler(polygonView);
            }
            if (userGuidanceResultHandler != null) {
                contourDetectorFrameHandler.removeResultHandler(userGuidanceResultHandler);
            }
            if (startupResultHandler != null) {
                contourDetectorFrameHandler.removeResultHandler(startupResultHandler);
            }

            if (intuitDetectorFrameHandler != null) {
                contourDetectorFrameHandler.removeResultHandler(intuitDetectorFrameHandler);
            }
            contourDetectorFrameHandler.removeResultHandler(null);//stop the detection progress

            // Removing the handlers alone does not stop frame processing; disabling the frame
            // handler does.
            contourDetectorFrameHandler.setEnabled(false);
        }
    }


	/**
	 * Logs the scores kept from the most recent guidance frame; before any frame arrives there is
	 * nothing to log.
	 */
	public void logDetectionScores() {
		// log final detection scores
		if (currentDetectionScores != null) {			
			ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logDetectionScores(currentDetectionScores.toString());
		}
	}
    private long templateDetectionStartTime = 0L;

    /**
     * With template UI on and a polygon view present, the first non-negative result marks the
     * template found; after that every field shows "template found", and a negative result before
     * then shows "not found". With template UI on but no polygon view, nothing marks the template
     * found. With the UI off, it is marked silently.
     */
    @Override
    public void processW2Field(W2Field w2Field, final int result) {
        if (ImageCaptureInitializer.getImageCaptureConfig().isW2TemplateDetectionUIEnabled()) {
            if (polygonView != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int msgId = R.id.sc_imagecapture_template_found;
                        if (!foundW2Template) {
                            if (result < 0) {//w2scanner returns <0 for failures
                                msgId = R.id.sc_imagecapture_template_not_found;
                            } else {
                                foundW2Template = true;
                                if (intuitDetectorFrameHandler != null) {
                                    intuitDetectorFrameHandler.setFoundW2Template(foundW2Template);
                                }
                            }
                        }
                        showInstruction(msgId);
                    }
                });
            }
        } else {
            if (!foundW2Template && result >= 0) {
                foundW2Template = true;
                if (intuitDetectorFrameHandler != null) {
                    intuitDetectorFrameHandler.setFoundW2Template(foundW2Template);
                }
            }
        }
        if (w2Field != null) {
            // The type and rect are turned into strings before w2FieldDispose is called, so the
            // list keeps only text and no reference to the field.
            ScanbotHelpers scanbotHelpers = ScanbotHelpers.getInstance();
            String fieldType = String.valueOf(scanbotHelpers.getW2FieldType(w2Field));
            String w2fieldRect = String.valueOf(scanbotHelpers.getW2FieldRect(w2Field));
            scanbotHelpers.w2FieldDispose(w2Field);
            fieldsDetectedList.add(fieldType + "=" + w2fieldRect);
        }
    }

	@Override
	public void onW2ScanningComplete(int result, String w2ScanningReport) {
		
		// Success needs at least two fields and this exact substring, spacing included. Example:
		// three fields and a report with "tm-found": "1" started 3500 ms after setup log a time of
		// 3.5s and start a new list. With one field, nothing is logged and the list keeps growing.
		// The report must not be null.
		if (fieldsDetectedList.size() > 1 && w2ScanningReport.contains("\"tm-found\": \"1\"")) {
            float timeInSec = (float)(System.currentTimeMillis() - templateDetectionStartTime)/1000f;
            LogUtil.d("Template Matching fields detected:: "+ fieldsDetectedList.toString()+" time taken:: "+ timeInSec +"s" );
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logTemplateDetection(fieldsDetectedList.toString(), w2ScanningReport,String.valueOf(timeInSec));
            fieldsDetectedList = new ArrayList<>();
        }else if(w2ScanningReport.contains("\"tm-found\": \"0\""))  {
		    //total fail
		    ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logTemplateDetection("", w2ScanningReport,"");
        }
		// Reports completion back to the detector frame handler whatever the outcome.
		if (intuitDetectorFrameHandler != null) {
			intuitDetectorFrameHandler.resetW2ScannerStatus();
		}
		
	}

	@Override
	public void onMultiFormDetectionComplete(Vector<Rect> detectedForms,
			String analyticsLog) {
		// Multi-form detection is logged only when more than one form rectangle came back; a null
		// or single-form result logs nothing.
		if (detectedForms != null && detectedForms.size() > 1) {
			String detectedFormsList = detectedForms.toString();
			LogUtil.d("IntuitMFD true: " + detectedFormsList);
			ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logIntuitMFD(true,  detectedFormsList);
			ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCoreSDKAnalytics(analyticsLog);
		}
		if (intuitDetectorFrameHandler != null) {
			intuitDetectorFrameHandler.resetMultiFormDetectorStatus();
		}
	}

	@Override
	public void onFontSizeDetectionComplete(int fontSize, String analyticsLog) {
		if (isDebugMode) {
			LogUtil.d("IntuitExtensions", "font size: " + fontSize);
		}
		// The detector's analytics string is logged every time; the font size is only logged in
		// debug mode.
		ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCoreSDKAnalytics(analyticsLog);

		if (intuitDetectorFrameHandler != null) {
			intuitDetectorFrameHandler.resetsmallTextDetectorStatus();
		}
	}

	public AutoSnappingController getAutoSnappingController() {
		return autoSnappingController;
	}

	public PolygonView getPolygonView() {
		return polygonView;
	}

	public void setImageCaptureListener(ImageCaptureListener listener) {
		this.imageCaptureListener = listener;
	}

	public void setAutoCaptureListener(AutoCaptureListener listener) {
		this.autoCaptureListener = listener;
	}
	
	public void setScanbotInitializationListener(ScanbotInitializationListener listener) {
		scanbotInitializationListener = listener;
	}
	
	public void setMultiFormDetectorListener(MultiFormDetectorListener multiFormDetectorListener) {
		this.multiFormDetectorListener = multiFormDetectorListener;
	}
	
	public MultiFormDetectorListener getMultiFormDetectorListener() {
		return multiFormDetectorListener;
	}

	public void setOnInstructionListener(OnInstructionListener listener) {
		instructionListener = listener;
	}

	@Override
	public void onOrientationDetectionComplete(OrientationType orientation, String analyticsLog) {
		if (isDebugMode) {
			StringBuilder sb = new StringBuilder();
			sb.append("Orientation Type: ");
			if (orientation == OrientationType.LEFT_RIGHT) {
				sb.append("LEFT_RIGHT");
			} else if (orientation == OrientationType.UP_DOWN) {
				sb.append("UP_DOWN");
			} else {
				sb.append("UNKNOWN");
			}
			LogUtil.d("IntuitExtensions", sb.toString());
		}

		// Like the other detector callbacks, it logs analytics every time and then resets this
		// detector's status in the frame handler.
		ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCoreSDKAnalytics(analyticsLog);

		if (intuitDetectorFrameHandler != null) {
			intuitDetectorFrameHandler.resetOrientationDetectorStatus();
		}
	}

	@Override
	public void onBoundDetectionComplete(boolean outOfBound, int oobStatus, ArrayList listOfOFLS, String analyticsLog) {
		if (isDebugMode) {
			LogUtil.d("IntuitExtensions", "isOOB: " + outOfBound);
			if (outOfBound) {
				StringBuilder msg = new StringBuilder();
				// status bits: 1 = top, 8 = bottom, 4 = right, 2 = left
				if ((oobStatus & 1) != 0) {
					msg.append(" TOP");
				}
				if ((oobStatus & 8) != 0) {
					msg.append(" BOTTOM");
				}
				if ((oobStatus & 4) != 0) {
					msg.append(" RIGHT");
				}
				if ((oobStatus & 2) != 0) {
					msg.append(" LEFT");
				}
				// Example: oobStatus 9 (1 + 8) logs " TOP BOTTOM side(s) out-of-bounds.".
				msg.append(" side(s) out-of-bounds.");
				LogUtil.d("IntuitExtensions", "OOB side: " + msg.toString());
			}
		}

		ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logCoreSDKAnalytics(analyticsLog);

		if (intuitDetectorFrameHandler != null) {
			intuitDetectorFrameHandler.resetOutOfBoundsDetectorStatus();
		}
	}
}

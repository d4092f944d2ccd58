/*
 * Runs the document camera screen. It picks a single-capture or batch layout from configuration
 * and styles it from ImageCaptureConfig, falling back to the default config. It then wires the
 * ScanbotImageCaptureView callbacks back into itself. A shutter tap or an auto-snap moves through
 * showCapturingUI and startShutterAnimation, arms reset and force-capture timers on the shared
 * handler, and finishes in onPictureTaken. In single mode the captured bytes go to the
 * ImageCaptureListener. In batch mode the image is scaled, optionally cropped and written through
 * the batch use cases, and the BatchFlowManagerUseCase callback then flies a thumbnail onto the
 * stack view while the useScanbot, isBatch and isPictureTaken flags gate most steps.
 */
package com.intuit.mobilelib.imagecapture.fragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.intuit.feedbackloopsdk.FeedbackLoop;
import com.intuit.feedbackloopsdk.FeedbackLoopSession;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.ImageCaptureListener;
import com.intuit.mobilelib.imagecapture.ImageCaptureViewInterface;
import com.intuit.mobilelib.imagecapture.ImageData;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.batch.BatchFlowManagerUseCase;
import com.intuit.mobilelib.imagecapture.batch.BatchImageView;
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase;
import com.intuit.mobilelib.imagecapture.batch.PictureItem;
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase;
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchPictureItemInfoUseCase;
import com.intuit.mobilelib.imagecapture.batch.intro.BatchIntroScreen;
import com.intuit.mobilelib.imagecapture.common.ContextUtils;
import com.intuit.mobilelib.imagecapture.common.CropPointHelper;
import com.intuit.mobilelib.imagecapture.common.DialogHelper;
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler;
import com.intuit.mobilelib.imagecapture.common.Utils;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF;
import com.intuit.mobilelib.imagecapture.listeners.CameraStateListener;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.AutoCaptureListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.MultiFormDetectorListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.MultiFormDialogFragment;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotImageCaptureView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotInitializationListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDK;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.AutoSnappingController;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui.PolygonView;

import java.io.File;
import java.util.List;

import kotlin.Pair;

/**
 * Camera events reach this fragment through the interfaces it implements: PictureCallback delivers
 * the captured bytes, AutoCaptureListener reports auto-snaps and auto-capture changes, and
 * OnInstructionListener asks it to show or hide the message bubbles. The two gallery listeners
 * return results for single and batch mode.
 */
public class ImageCaptureFragment extends BaseFragment implements PictureCallback, AutoCaptureListener,
        ScanbotInitializationListener, CameraStateListener, ScanbotImageCaptureView.OnInstructionListener,
        SelectedFromGalleryHandler.Listener, BatchSelectedFromGalleryUseCase.Listener {
    /**
     * Request code passed to startActivityForResult by PhotoLibButtonClickListener and matched in
     * onActivityResult; getPHOTO_GALLERY returns the same value.
     */
    public static final int PHOTO_GALLERY = 0;
    /**
     * Delay in milliseconds (12 * 1000 = 12000) before resetCameraRunnable checks whether a
     * capture is still pending. The force-capture timer in showCapturingUI fires at 6000 ms, so a
     * forced capture is tried before the camera is reset.
     */
    public static final int CAMERA_RESET_TIMEOUT = 12 * 1000;
    /**
     * Compared case-insensitively with Build.MODEL in initFragment; a match turns hasFlash off.
     */
    private static final String NEXUS_7 = "Nexus 7";
    private static final String TAG = "ImageCaptureFragment";
    private ImageCaptureViewInterface baseImageCaptureView;
    /**
     * Created lazily in onResume and reused after that. onPause calls disable on it directly, so
     * it relies on onResume having run first.
     */
    private OrientationEventListener mOrientationEventListener;
    /**
     * this counter is used to increase retry upto 3 times
     */
    private int retryCount = 0;
    /**
     * The gallery button's listener is removed while a capture is running (performCapture,
     * onStartCapturing). resetCameraButton, onResume and resetCameraRunnable put it back.
     */
    private ImageView photoLibBtn = null;
    private View flashButton = null, cancelButton = null;
    private FrameLayout cameraButtonLayout;
    /**
     * A single instance is created in initFragment and re-attached by resetCameraButton, onResume
     * and resetCameraRunnable. onStopCapturing attaches a fresh instance instead.
     */
    private PhotoLibButtonClickListener photoLibClickListener;
    /**
     * A new instance is created in initFragment and again on every onResume; cleanUp clears it.
     */
    private ShutterClickListener shutterClickListener;
    /**
     * Set by setImageCaptureListener. initFragment passes the value held at that moment to the
     * Scanbot view, so a listener set after onActivityCreated reaches only this fragment's own
     * calls. These calls are the single-mode capture, gallery ImageData and the empty ImageData
     * sent on review.
     */
    private ImageCaptureListener imageCaptureListener = null;
    /**
     * Built in initFragment; it turns a multi-form detection from the camera view into
     * showMFDDialog.
     */
    private MultiFormDetectorListener multiFormDetectorListener = null;
    // progress bar shown when capturing image
    ProgressBar capturingProgressBar = null;
    /**
     * Looked up in initFragment only when useScanbot is true. The batch and instruction helpers
     * call it directly, so they assume that lookup happened.
     */
    private ScanbotImageCaptureView scanbotImageCaptureView;
    /**
     * Spins the ring around the shutter. It starts in initFragment, and onDestroyView ends and
     * cancels it.
     */
    private AnimatorSet rotationAnimator;
    /**
     * fadeIn and fadeOut are reloaded from resources on each use by resetCameraButton and
     * startShutterAnimation, so these fields hold only the latest animator for onDestroyView to
     * stop.
     */
    private AnimatorSet fadeIn;
    private AnimatorSet fadeOut;
    /**
     * Bound to the looper of the thread that constructs the fragment. Callbacks post view updates
     * through it, and onPause clears every pending task on it, including the reset and
     * force-capture timers.
     */
    Handler handler = new Handler();
    /**
     * Single-mode task whose doInBackground does nothing, so its real work runs in onPostExecute
     * on the main thread. cancelOnPictureTakenTask stops and forgets it.
     */
    private AsyncTask<Void, Void, Void> onPictureTakenTask = null;
    /**
     * Mirrors the last argument of showCapturingUI. onResume reads it to restore the idle shutter
     * state when the fragment was paused during a capture.
     */
    private boolean isPictureTaken = false;
    /**
     * Starts as true but onCreateView recomputes it from the provider setting and the license
     * check. initFragment runs later, from onActivityCreated, and sees the final value.
     */
    private boolean useScanbot = true;
    /**
     * Toggled by FlashButtonClickListener and stored in the saved-instance Bundle. onResume
     * re-applies it to the camera after a delay.
     */
    private boolean isFlashOn = false;
    /**
     * Last display rotation in degrees. -1 means none seen yet, and it matches none of the
     * 180-degree flip pairs in onResume, so the first event only records a value.
     */
    private int mOrientation = -1;
    /**
     * Posted 12000 ms after showCapturingUI. It acts only if the capturing spinner is still
     * visible, meaning the picture never arrived. It then hides the capturing UI, restores the
     * shutter and gallery button, and resets the camera. It does nothing when useScanbot is false.
     */
    private Runnable resetCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                LogUtil.d("Capture is taking too long, Reset Camera");
                if (useScanbot) {
                    showCapturingUI(false);
                    resetCameraButton();
                    scanbotImageCaptureView.resetCamera();
                    photoLibBtn.setOnClickListener(photoLibClickListener);
                }
            }
        }
    };
    /**
     * Computed in initFragment from the flash hardware feature and the device model.
     * onStopCapturing uses it to decide whether the flash button comes back.
     */
    private boolean hasFlash;
    /**
     * Set by the review and gallery clicks and cleared in onResume. While it is set,
     * performCapture returns at once and onAutoSnapping takes the branch that only quiets the UI.
     */
    private boolean isAlbumBtnClicked = false;
    /**
     * Read once, when the field is initialized, from the global config. A config change made after
     * the fragment is constructed does not switch modes.
     */
    private boolean isBatch = ImageCaptureInitializer.getImageCaptureConfig().isBatchCaptureEnabled();
    /**
     * Overlay container found in onCreateView. Every instruction method looks up its message views
     * by id inside it.
     */
    private View instructionView;
    /**
     * Shared instance fetched in onCreate. It records whether a batch image is being saved, and
     * calls batchFlowManagerListener between onStart and onStop.
     */
    private volatile BatchFlowManagerUseCase batchFlowManagerUseCase;
    /**
     * Present only in the batch layout. It shows the captured thumbnail that pops and then flies
     * onto the stack card.
     */
    BatchImageView batchPreviewImage;
    /**
     * Batch-only overlay shown while an image is saved. showBlockingView fades it to 0.7 alpha,
     * and the end of showBatchAnimation hides it.
     */
    RelativeLayout blockingView;
    /**
     * Its on-screen position and size are the target of the fly-to-stack animation in
     * showBatchAnimation; it shows the newest thumbnail once two or more images exist.
     */
    CardView batchStackTopView;
    private CardView batchStackBottomView;
    private RelativeLayout reviewButton;
    private TextView batchImageCount;
    /**
     * Card shown by enterBatchCacheFullMode and hidden by leaveBatchCacheFullMode.
     */
    private CardView cacheFullView;
    /**
     * syncBatchCaptureInit replaces this use case from the composition root. The volatile fields
     * let values written on the thread that calls imageChangeUpdated be seen by the main thread.
     */
    volatile ReadWriteBatchImagesUseCase readWriteBatchImagesUseCase;
    private volatile ReadWriteBatchPictureItemInfoUseCase readWriteBatchPictureItemInfoUseCase;
    private volatile Utils utils;
    private volatile ContextUtils contextUtils;
    private volatile DialogHelper dialogHelper;
    /**
     * Registered in onStart and removed in onStop. Each call refreshes the use cases on the
     * calling thread, then posts updateBatchUI so the views change on the handler's thread.
     */
    volatile BatchFlowManagerUseCase.OnImageCapturedStatusChanged batchFlowManagerListener = new BatchFlowManagerUseCase.OnImageCapturedStatusChanged() {
        @Override
        public void imageChangeUpdated() {
            // Reloads the saved image list so the getImageList call in updateBatchUI sees the
            // image just written.
            syncBatchCaptureInit();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBatchUI();
                }
            });


        }
    };


    /**
     * Converts a Surface rotation constant into degrees, for example ROTATION_270 to 270.
     * ROTATION_0, and any value not listed, gives 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * cancel(true) may interrupt a running task. Clearing the field afterwards makes repeated
     * calls, from onPause and the cancel button, do nothing.
     */
    private void cancelOnPictureTakenTask() {
        if (onPictureTakenTask != null) {
            if (!onPictureTakenTask.isCancelled()) {
                onPictureTakenTask.cancel(true);
            }
            onPictureTakenTask = null;
        }
    }

    private void cleanUp() {
        if (cameraButtonLayout != null) {
            cameraButtonLayout.removeCallbacks(null);
            cameraButtonLayout.setOnClickListener(null);
            shutterClickListener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (useScanbot && scanbotImageCaptureView != null) {
            scanbotImageCaptureView.removePictureCallback(this);
            scanbotImageCaptureView.setAutoCaptureListener(null);
            scanbotImageCaptureView.setImageCaptureListener(null);
            scanbotImageCaptureView.cleanUp();
        }
        System.gc();
    }

    /**
     * Enables or disables both the shutter icon and its surrounding layout. It calls getView()
     * directly, so it must run while the fragment has a view.
     */
    private void enableCameraButton(boolean btnClick) {
        ImageView cameraIcon = (ImageView) getView().findViewById(R.id.cameraIcon);
        if (cameraIcon != null) {
            cameraIcon.setEnabled(btnClick);
        }
        if (cameraButtonLayout != null) {
            cameraButtonLayout.setEnabled(btnClick);
        }
    }

    /**
     * Puts the batch screen into its cache-full state. It hides the capturing message, clears the
     * preview, stops edge detection and auto-capture, and shows the cache-full card;
     * leaveBatchCacheFullMode undoes this.
     */
    final void enterBatchCacheFullMode() {
        instructionView.findViewById(R.id.sc_imagecapture_capturing).setVisibility(View.GONE);
        // Uses blockingView and batchPreviewImage, which exist only in the batch layout.
        resetBatch();
        scanbotImageCaptureView.blockEdgeDetectionUI(true);
        scanbotImageCaptureView.blockInstructionUI(true);
        scanbotImageCaptureView.showEdgeDetectionUI(false);
        scanbotImageCaptureView.enableEdgeDetection(false);
        scanbotImageCaptureView.autoCaptureEnabled(false);
        cacheFullView.setVisibility(View.VISIBLE);
    }

    private Bitmap getRawBitmap(byte[] byteArray, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeOptions);
    }

    /**
     * Called from onActivityCreated, after onCreateView has inflated the layout and settled
     * useScanbot, so getView() returns that layout here.
     */
    private void initFragment() {
        initMultiFormDetectorListener();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImplementationType(useScanbot);
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        if (useScanbot) {
            scanbotImageCaptureView = (ScanbotImageCaptureView) getView().findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
            scanbotImageCaptureView.setImageCaptureListener(imageCaptureListener);
            scanbotImageCaptureView.setMultiFormDetectorListener(multiFormDetectorListener);
            scanbotImageCaptureView.setCameraStateListener(this);
            scanbotImageCaptureView.addPictureCallback(this);
            scanbotImageCaptureView.setAutoCaptureListener(this);
            scanbotImageCaptureView.setScanbotInitializationListener(this);
            scanbotImageCaptureView.setOnInstructionListener(this);
        }
        cameraButtonLayout = (FrameLayout) getView().findViewById(R.id.cameraButtonLayout);
        if (cameraButtonLayout != null) {
            // The ring animation starts whether or not auto-capture is on;
            // startAutoCaptureAnimation and hideAutoCaptureAnimation only switch its visibility.
            rotationAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.rotation);
            ImageView ring = (ImageView) getView().findViewById(R.id.ring);
            rotationAnimator.setTarget(ring);
            rotationAnimator.start();
            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }
            // The shutter stays disabled until the camera is ready. In single mode
            // onScanbotInitialized enables it; in batch mode leaveBatchCacheFullMode or
            // resetCameraButton does.
            enableCameraButton(false);
            boolean autoCaptureEnabled = false;
            if (useScanbot) {
                autoCaptureEnabled = imageCaptureConfig.isAutoCaptureEnabled();
            }
            if (autoCaptureEnabled) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }
            shutterClickListener = new ShutterClickListener();
            cameraButtonLayout.setOnClickListener(shutterClickListener);
        }
        photoLibBtn = (ImageView) getView().findViewById(R.id.photoLibBtn);
        if (photoLibBtn != null) {
            photoLibClickListener = new PhotoLibButtonClickListener();
            photoLibBtn.setOnClickListener(photoLibClickListener);
        }
        // Flash is never offered on Nexus 7
        hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (Build.MODEL.equalsIgnoreCase(NEXUS_7)) {
            hasFlash = false;
        }
        flashButton = getView().findViewById(R.id.sc_imagecapture_flash_button);
        if (flashButton != null) {
            if (hasFlash) {
                flashButton.setOnClickListener(new FlashButtonClickListener());
            } else {
                flashButton.setVisibility(View.INVISIBLE);
            }
        }
        cancelButton = getView().findViewById(R.id.sc_imagecapture_close_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelButtonClickListener());
        }
        // The spinner takes the configured arc color only when the value parses as a color;
        // otherwise it keeps the layout's own tint.
        if (useScanbot) {
            capturingProgressBar = (ProgressBar) getView().findViewById(R.id.sc_imagecapture_campera_preview_capturingProgressBar);
            UIConfigValueParser parser = new UIConfigValueParser(getContext());
            if (parser.parse(ImageCaptureInitializer.getImageCaptureConfig().getCapturingArcColor()).isColor()) {
                capturingProgressBar.getIndeterminateDrawable().setColorFilter(parser.getColorID(), PorterDuff.Mode.SRC_IN);
            }
        }
        // Batch start-up loads the saved images on the calling thread, then fills the review count
        // and the stack cards from that list.
        if (isBatch) {
            syncBatchCaptureInit();
            List<PictureItem> imageList = readWriteBatchImagesUseCase.loadSavedImages();
            reviewButton = (RelativeLayout) getView().findViewById(R.id.batchReviewButton);
            if (reviewButton != null) {
                batchImageCount = (TextView) reviewButton.findViewById(R.id.batchImageCount);
                reviewButton.setOnClickListener(new ReviewButtonClickListener());
            }
            int imageCount = imageList.size();
            updateReviewButton(imageCount);

            batchStackTopView = (CardView) getView().findViewById(R.id.batchStackTopView);
            if (batchStackTopView != null) {
                batchStackTopView.setOnClickListener(new ReviewButtonClickListener());
            }

            batchStackBottomView = (CardView) getView().findViewById(R.id.batchStackBottomView);
            if (batchStackBottomView != null) {
                batchStackBottomView.setOnClickListener(new ReviewButtonClickListener());
            }

            // Item 0 supplies the stack thumbnail, decoded from its thumbnail file and rotated by
            // its saved rotation. With three saved images, the review button reads 3 and both
            // cards show, the top one carrying this thumbnail.
            File thumbnailFile = !imageList.isEmpty() ? imageList.get(0).getThumbnailFile() : null;
            Bitmap thumbnail = null;
            if (thumbnailFile != null) {
                thumbnail = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
                if (thumbnail != null) {
                    thumbnail = utils.rotateBitmap(thumbnail, imageList.get(0).getRotation());
                }
            }
            updateStackViewButton(imageCount, thumbnail);

            blockingView = (RelativeLayout) getView().findViewById(R.id.blockingView);
        }

    }

    /**
     * The listener only forwards the detection; showMFDDialog keeps more than one dialog from
     * opening.
     */
    private void initMultiFormDetectorListener() {
        multiFormDetectorListener = new MultiFormDetectorListener() {
            @Override
            public void onMultiFormDetection() {
                showMFDDialog();
            }
        };
    }

    /**
     * Compares the in-memory list without reloading it. With a maximum of 10 and 10 saved images
     * the result is true, and the shutter then shows the cache-full dialog instead of capturing.
     */
    final boolean isBatchCacheFull() {
        return readWriteBatchImagesUseCase.getImageList().size()
                >= ImageCaptureInitializer.getImageCaptureConfig().getBatchCaptureMaximumCacheImages();
    }

    /**
     * Restores edge detection and auto-capture to their configured values and re-adds the contour
     * detect handlers that stopDetectingImage removed. It then hides the cache-full card, shows
     * the ring and enables the shutter.
     */
    final void leaveBatchCacheFullMode() {
        scanbotImageCaptureView.blockEdgeDetectionUI(false);
        scanbotImageCaptureView.blockInstructionUI(false);
        scanbotImageCaptureView.showEdgeDetectionUI(true);
        scanbotImageCaptureView.enableEdgeDetection(ImageCaptureInitializer.getImageCaptureConfig().isEdgeDetectionEnabled());
        scanbotImageCaptureView.autoCaptureEnabled(ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled());
        scanbotImageCaptureView.addContourDetectFrameHandlers();
        cacheFullView.setVisibility(View.GONE);
        startAutoCaptureAnimation();
        enableCameraButton(true);
    }

    /**
     * Hides the overlay, detaches the size-change callback and drops the preview image, leaving
     * the preview empty for the next capture.
     */
    private void resetBatch() {
        blockingView.setVisibility(View.GONE);
        batchPreviewImage.setOnImageViewSizeChanged(null);
        batchPreviewImage.setImageDrawable(null);
    }

    /**
     * Reset button back to starting state
     */
    private void resetCameraButton() {
        // Does nothing once the view is gone. Otherwise it restores the gallery listener, fades
        // the shutter layout back in, hides the view used by startShutterAnimation and re-enables
        // the shutter.
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            photoLibBtn.setOnClickListener(photoLibClickListener);
            cameraButtonLayout.setClickable(true);
            ImageView shutterAnimatedView = (ImageView) fragmentLayout.findViewById(R.id.shutterAnimatedView);
            // A local lookup of the same view as the field of this name; the fade-in targets it.
            FrameLayout cameraButtonLayout = (FrameLayout) fragmentLayout.findViewById(R.id.cameraButtonLayout);
            if (!ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled())
                hideAutoCaptureAnimation();

            fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
            fadeIn.setTarget(cameraButtonLayout);
            fadeIn.start();

            cameraButtonLayout.setVisibility(View.VISIBLE);
            shutterAnimatedView.setVisibility(View.INVISIBLE);
            enableCameraButton(true);
        }
    }

    /**
     * Returns the camera view to its idle look: detection UI unblocked, instructions, spinner and
     * capturing message hidden, and the shutter restored.
     */
    final void resetState() {
        scanbotImageCaptureView.blockEdgeDetectionUI(false);
        scanbotImageCaptureView.blockInstructionUI(false);
        scanbotImageCaptureView.showEdgeDetectionUI(true);
        scanbotImageCaptureView.hideAllInstructions();
        scanbotImageCaptureView.hideProgressBar();
        scanbotImageCaptureView.hideCapturingUI();
        resetCameraButton();
    }

    /**
     * With chrome off, the preview's margins are set to zero so it fills the area behind the bars,
     * which setupUIColorDrawable makes transparent. A missing view or missing margin params leaves
     * the layout unchanged.
     */
    private void setupChrome(View fragmentView) {
        if (fragmentView == null) {
            return;
        }
        View cameraPreviewView = fragmentView.findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
        if (cameraPreviewView == null) {
            return;
        }
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        if (!imageCaptureConfig.isCameraViewChromeEnabled()) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cameraPreviewView.getLayoutParams();
            if (marginLayoutParams == null) {
                return;
            }
            marginLayoutParams.setMargins(0, 0, 0, 0);
            cameraPreviewView.setLayoutParams(marginLayoutParams);
        }
    }

    private void setupUIColorDrawable(View fragmentView) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        ImageCaptureConfig defaultImageCaptureConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
        UIConfigValueParser valueParser = new UIConfigValueParser(getContext());
        boolean chromeOn = imageCaptureConfig.isCameraViewChromeEnabled();
        //<UI element>: <chrome on/off/both>
        //Top/Bottom bar background: Both (two different settings)
        String topBarColor = imageCaptureConfig.isCameraViewChromeEnabled() ?
                imageCaptureConfig.getCameraviewTopBarColor() :
                "@color/transparent";
        // The fallback for the top bar is the default config's top-bar color, chosen without
        // regard to the chrome flag.
        String defaultTopBarColor = defaultImageCaptureConfig.getCameraviewTopBarColor();
        LinearLayout cameraPreviewTopBar = (LinearLayout) fragmentView.findViewById(R.id.sc_imagecapture_camera_preview_top_bar);
        if (!valueParser.parse(topBarColor).configViewBackground(cameraPreviewTopBar)) {
            valueParser.parse(defaultTopBarColor).configViewBackground(cameraPreviewTopBar);
        }

        String bottomBarColor = chromeOn ?
                imageCaptureConfig.getCameraviewBottomBarColor() :
                "@color/transparent";
        String defaultBottomBarColor = defaultImageCaptureConfig.getCameraviewBottomBarColor();
        LinearLayout cameraPreviewBottomBar = (LinearLayout) fragmentView.findViewById(R.id.sc_imagecapture_camera_preview_bottom_bar);
        if (!valueParser.parse(bottomBarColor).configViewBackground(cameraPreviewBottomBar)) {
            valueParser.parse(defaultBottomBarColor).configViewBackground(cameraPreviewBottomBar);
        }
        //ImageButton buttons
        //Close button: Both
        String closeImage = chromeOn ?
                imageCaptureConfig.getCancelButtonImage() :
                imageCaptureConfig.getCameraPreviewCancelButtonImageChromeOff();
        // Unlike the bars, the image fallbacks follow the chrome flag too, so a chrome-off
        // configuration falls back to the default chrome-off image.
        String defaultCloseImage = chromeOn ?
                defaultImageCaptureConfig.getCancelButtonImage() :
                defaultImageCaptureConfig.getCameraPreviewCancelButtonImageChromeOff();
        ImageButton cameraPreviewCloseButton = (ImageButton) fragmentView.findViewById(R.id.sc_imagecapture_close_button);
        if (!valueParser.parse(closeImage).configViewImage(cameraPreviewCloseButton)) {
            valueParser.parse(defaultCloseImage).configViewImage(cameraPreviewCloseButton);
        }
        //Shutter button: Both (two different settings)
        String shutterBtnImage = chromeOn ?
                imageCaptureConfig.getCameraShutterButtonImage() :
                imageCaptureConfig.getCameraShutterButtonImageChromeOff();
        String defaultShutterBtnImage = chromeOn ?
                defaultImageCaptureConfig.getCameraShutterButtonImage() :
                defaultImageCaptureConfig.getCameraShutterButtonImageChromeOff();
        ImageView cameraShutterButton = (ImageView) fragmentView.findViewById(R.id.cameraIcon);
        if (!valueParser.parse(shutterBtnImage).configViewImage(cameraShutterButton)) {
            valueParser.parse(defaultShutterBtnImage).configViewImage(cameraShutterButton);
        }
        //Flash button: Both (two different settings)
        String flashBtnImage = chromeOn ?
                imageCaptureConfig.getFlashButtonImage() :
                imageCaptureConfig.getFlashButtonImageChromeOff();
        String defaultFlashBtnImage = chromeOn ?
                defaultImageCaptureConfig.getFlashButtonImage() :
                defaultImageCaptureConfig.getFlashButtonImageChromeOff();
        ImageButton cameraPreviewFlashButton = (ImageButton) fragmentView.findViewById(R.id.sc_imagecapture_flash_button);
        // A flash button hidden here by config can also be made INVISIBLE later by initFragment
        // when the device reports no flash.
        if (imageCaptureConfig.isFlashButtonEnabled()) {
            cameraPreviewFlashButton.setVisibility(View.VISIBLE);
            if (!valueParser.parse(flashBtnImage).configViewImage(cameraPreviewFlashButton)) {
                valueParser.parse(defaultFlashBtnImage).configViewImage(cameraPreviewFlashButton);
            }
        } else cameraPreviewFlashButton.setVisibility(View.GONE);
        //Photo library button: Both (two different settings)
        ImageView cameraPreviewPhotoLibButton = (ImageView) fragmentView.findViewById(R.id.photoLibBtn);
        if (imageCaptureConfig.isPhotoAlbumButtonEnabled()) {
            cameraPreviewPhotoLibButton.setVisibility(View.VISIBLE);
            String photoLibBtnImage = chromeOn ?
                    imageCaptureConfig.getPhotoAlbumButtonImage() :
                    imageCaptureConfig.getPhotoAlbumButtonImageChromeOff();
            String defaultPhotoLibBtnImage = chromeOn ?
                    defaultImageCaptureConfig.getPhotoAlbumButtonImage() :
                    defaultImageCaptureConfig.getPhotoAlbumButtonImageChromeOff();
            if (!valueParser.parse(photoLibBtnImage).configViewImage(cameraPreviewPhotoLibButton)) {
                valueParser.parse(defaultPhotoLibBtnImage).configViewImage(cameraPreviewPhotoLibButton);
            }
        } else {
            cameraPreviewPhotoLibButton.setVisibility(View.GONE);
        }

        //Camera Rectangle corner indicator (Four corners)
        ImageView cameraPreviewCornerIndicatorTopLeft = (ImageView) fragmentView.findViewById(R.id.sc_imagecapture_top_left_corner);
        ImageView cameraPreviewCornerIndicatorTopRight = (ImageView) fragmentView.findViewById(R.id.sc_imagecapture_top_right_corner);
        ImageView cameraPreviewCornerIndicatorBottomLeft = (ImageView) fragmentView.findViewById(R.id.sc_imagecapture_bottom_left_corner);
        ImageView cameraPreviewCornerIndicatorBottomRight = (ImageView) fragmentView.findViewById(R.id.sc_imagecapture_bottom_right_corner);
        ImageView[] cameraPreviewCornerIndicators = new ImageView[]{
                cameraPreviewCornerIndicatorTopLeft,
                cameraPreviewCornerIndicatorTopRight,
                cameraPreviewCornerIndicatorBottomLeft,
                cameraPreviewCornerIndicatorBottomRight
        };
        // All four corner indicators share one setting; the array lets them be switched together.
        if (imageCaptureConfig.isCameraCornerIndicatorEnabled()) {
            for (int i = 0; i < 4; i++) {
                cameraPreviewCornerIndicators[i].setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                cameraPreviewCornerIndicators[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the handler's thread, posted from updateBatchUI. The thumbnail first pops in (scale
     * 1.1 and alpha 0.5 over 300 ms, then back to 1.0), and after about two seconds flies onto the
     * top stack card. When the flight ends, the counts are updated, the UI is reset, cache-full
     * mode is chosen and the overlay fades out.
     */
    private void showBatchAnimation(final Bitmap thumbnail, int width, int height) {

        if (batchPreviewImage != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The preview is made at least 80% of the screen in each direction; on a
                    // 1920-pixel-tall screen the minimum height is 1536.
                    batchPreviewImage.setMinimumHeight((int) (utils.getScreenHeight() * .80));
                    batchPreviewImage.setMinimumWidth((int) (utils.getScreenWidth() * .80));
                    batchPreviewImage.setVisibility(View.VISIBLE);
                    batchPreviewImage.setImageBitmap(thumbnail);
                }
            });
        }

        //Image animation
        batchPreviewImage.setOnImageViewSizeChanged(null);
        // Pivots are set to the bitmap's centre so the pop scales around the middle of the image.
        batchPreviewImage.setPivotX(width / 2);
        batchPreviewImage.setPivotY(height / 2);
        batchPreviewImage.setAlpha(0f);
        batchPreviewImage.animate().scaleX(1.1f).scaleY(1.1f).alpha(.5f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                batchPreviewImage.animate().scaleX(1.0f).scaleY(1.0f).alpha(1f).setDuration(300);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {

                long takepictureTimeStamp = System.currentTimeMillis();
                //Left for two animations(In, Out)
                long waitTime = 2000 - (System.currentTimeMillis() - takepictureTimeStamp);
                waitTime = waitTime <= 0 ? 0 : waitTime;

                // move the preview onto the stack view
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int[] location = new int[2];
                        batchStackTopView.getLocationInWindow(location);

                        final int thumbX = location[0];
                        final int thumbY = location[1];

                        final int thumbWidth = batchStackTopView.getWidth();
                        final int thumbHeight = batchStackTopView.getHeight();

                        batchPreviewImage.getLocationInWindow(location);
                        final int previewX = location[0];
                        final int previewY = location[1];

                        // The bitmap's size stands in for the preview size when working out the
                        // scale. A 200-pixel-wide stack card and an 800-pixel-wide bitmap give
                        // scaleX 0.25.
                        final int previewWidth = width;
                        final int previewHeight = height;


                        // With the pivot at the top-left corner, translating by the
                        // window-coordinate difference lands the preview's corner on the stack
                        // card's corner.
                        batchPreviewImage.setPivotX(0);
                        batchPreviewImage.setPivotY(0);
                        batchPreviewImage.animate().scaleX((float) thumbWidth / previewWidth)
                                .scaleY((float) thumbHeight / previewHeight)
                                .translationX(thumbX - previewX)
                                .translationY(thumbY - previewY)
                                .setDuration(400).setInterpolator(new AccelerateInterpolator())
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count is read again at the end of the flight so the
                                        // review badge and stack cards match the list after the
                                        // save.
                                        int imageCount = readWriteBatchImagesUseCase.getImageList().size();
                                        updateReviewButton(imageCount);
                                        updateStackViewButton(imageCount, thumbnail);

                                        batchPreviewImage.setImageDrawable(null);

                                        // Shrinks the preview to nothing and removes the
                                        // translation, so the next capture's animation starts from
                                        // the origin.
                                        batchPreviewImage.animate().scaleY(0).scaleX(0).translationX(0).translationY(0);

                                        if (capturingProgressBar != null) capturingProgressBar.setVisibility(View.GONE);

                                        // resetState runs before the cache check so
                                        // enterBatchCacheFullMode can then re-block detection that
                                        // resetState had just unblocked.
                                        resetState();
                                        if (isBatchCacheFull()) {//Entry point for cachefull screen
                                            enterBatchCacheFullMode();
                                        } else {//Exit point for cachefull screen
                                            leaveBatchCacheFullMode();
                                        }

                                        blockingView.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                showBlockingView(false);
                                            }

                                        });
                                    }

                                });

                    }
                }, waitTime);
            }
        }).start();
    }

    /**
     * The change is posted to the handler, so callers on other threads can use it. Showing fades
     * to 0.7 alpha over 700 ms; hiding is immediate.
     */
    final void showBlockingView(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    blockingView.setVisibility(View.VISIBLE);
                    blockingView.animate().alpha(0.7f).setDuration(700);
                } else {
                    blockingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Built and shown on the UI thread through the util runOnUIThread helper. The dialog cannot be
     * dismissed by tapping outside; its button does nothing beyond closing it.
     */
    private void showImageFormatError() {
        com.intuit.mobilelib.imagecapture.util.Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.sc_imagecapture_camera_preview_image_format_not_supported)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                com.intuit.mobilelib.imagecapture.util.Utils.keepDialogOrientation(alert);
            }
        });

    }

    /**
     * Freezes detection while a batch image is saved. Besides hiding the UI, it removes the
     * contour detect frame handlers, which leaveBatchCacheFullMode adds back.
     */
    private void stopDetectingImage() {
        scanbotImageCaptureView.blockEdgeDetectionUI(true);
        scanbotImageCaptureView.blockInstructionUI(true);
        scanbotImageCaptureView.showEdgeDetectionUI(false);
        scanbotImageCaptureView.enableEdgeDetection(false);
        scanbotImageCaptureView.autoCaptureEnabled(false);
        scanbotImageCaptureView.removeContourDetectFrameHandlers();
    }

    /**
     * Fetches every dependency again from the composition root on each call and reloads saved
     * images. It runs on whichever thread calls it, including the flow manager's callback thread.
     */
    private void syncBatchCaptureInit() {
        readWriteBatchImagesUseCase = getCompositionRoot().getReadWriteBatchImagesUseCase();
        readWriteBatchImagesUseCase.loadSavedImages();
        readWriteBatchPictureItemInfoUseCase = getCompositionRoot().getReadWriteBatchPictureItemInfoUseCase();
        utils = getCompositionRoot().getUtils();
        contextUtils = getCompositionRoot().getContextUtil();
        dialogHelper = getCompositionRoot().getDialogHelper();

    }

    private void updateBatchUI() {
        // Locks on the fragment so a second status change cannot read the image list while this
        // one is building its thumbnail; the thumbnail file is decoded inside the lock.
        synchronized (ImageCaptureFragment.this) {
            // Index 0 is assumed to be the newest image, which is used as the thumbnail. An empty
            // list gives no thumbnail.
            List<PictureItem> imageList = readWriteBatchImagesUseCase.getImageList();
            File croppedFile = !imageList.isEmpty() ? imageList.get(0).getCroppedFile() : null;
            Bitmap thumbnail = null;
            if (croppedFile != null) {
                thumbnail = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                if (thumbnail != null) {
                    thumbnail = utils.rotateBitmap(thumbnail, imageList.get(0).getRotation());
                }
            }
            // Copied into a final local so the posted runnable can capture it.
            final Bitmap finalThumbnailBitmap = thumbnail;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Without a thumbnail the animation is skipped and the capture UI is restored.
                    if (finalThumbnailBitmap == null) {
                        resetState();
                        if (isBatchCacheFull()) {
                            enterBatchCacheFullMode();
                        } else {
                            leaveBatchCacheFullMode();
                        }
                        showBlockingView(false);
                        return;
                    }
                    showBatchAnimation(finalThumbnailBitmap, finalThumbnailBitmap.getWidth(), finalThumbnailBitmap.getHeight());
                }
            });
        }


    }

    /**
     * Zero images hide the button, and one image shows it without a badge. Two or more show the
     * count, so five images display "5".
     */
    final void updateReviewButton(int imageCount) {
        if (imageCount == 0) {
            reviewButton.setVisibility(View.INVISIBLE);
        } else if (imageCount == 1) {
            reviewButton.setVisibility(View.VISIBLE);
            batchImageCount.setVisibility(View.GONE);
        } else {
            reviewButton.setVisibility(View.VISIBLE);
            batchImageCount.setVisibility(View.VISIBLE);
            batchImageCount.setText(imageCount + "");
        }
    }

    /**
     * With images saved but no thumbnail decoded, both cards are hidden rather than shown empty.
     */
    final void updateStackViewButton(int imageCount, Bitmap thumbnail) {
        if (imageCount > 0 && thumbnail == null) {
            batchStackBottomView.setVisibility(View.INVISIBLE);
            batchStackTopView.setVisibility(View.INVISIBLE);
            return;
        }
        // One image puts its thumbnail on the bottom card. With two or more, the top card carries
        // the thumbnail and the bottom card's image is cleared so it reads as a plain card
        // underneath.
        if (imageCount == 0) {
            batchStackBottomView.setVisibility(View.INVISIBLE);
            batchStackTopView.setVisibility(View.INVISIBLE);
        } else if (imageCount == 1) {
            batchStackBottomView.setVisibility(View.VISIBLE);
            batchStackTopView.setVisibility(View.INVISIBLE);
            ImageView batchImage = (ImageView) batchStackBottomView.findViewById(R.id.batchStackBottomImage);
            batchImage.setImageBitmap(thumbnail);
        } else {
            batchStackBottomView.setVisibility(View.VISIBLE);
            batchStackTopView.setVisibility(View.VISIBLE);
            ImageView batchImage = (ImageView) batchStackTopView.findViewById(R.id.batchStackTopImage);
            batchImage.setImageBitmap(thumbnail);
            batchImage = (ImageView) batchStackBottomView.findViewById(R.id.batchStackBottomImage);
            batchImage.setImageBitmap(null);
        }

    }

    /**
     * Hides the bubble and every known instruction id, then records 0 as the current instruction.
     * showInstruction and hideCurrentInstruction treat 0 as nothing showing.
     */
    @Override
    public void hideAllInstructions() {

        instructionView.findViewById(R.id.sc_imagecapture_camera_preview_instruction).setVisibility(View.GONE);

        instructionView.findViewById(R.id.sc_imagecapture_looking_for_w2).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_low_light).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_move_closer).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_hold_steady).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_snap_pic).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_minimize_tilt).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_rotate).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_capturing).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_cant_find_w2).setVisibility(View.GONE);

        instructionView.findViewById(R.id.sc_imagecapture_matching_template).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_template_found).setVisibility(View.GONE);
        instructionView.findViewById(R.id.sc_imagecapture_template_not_found).setVisibility(View.GONE);

        if (scanbotImageCaptureView != null) {
            scanbotImageCaptureView.setCurrentInstructionId(0);
        }
    }

    /**
     * Leaves the ring's rotation running and only makes it invisible.
     */
    public void hideAutoCaptureAnimation() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            ImageView ring = (ImageView) fragmentLayout.findViewById(R.id.ring);
            ring.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideCurrentInstruction() {
        // Uses INVISIBLE rather than GONE, so the instruction keeps its layout space until
        // hideAllInstructions removes it.
        if (scanbotImageCaptureView == null) return;
        View oldInstruction = instructionView.findViewById(scanbotImageCaptureView.getCurrentInstructionId());
        if (oldInstruction != null) {
            oldInstruction.setVisibility(View.INVISIBLE);
            scanbotImageCaptureView.setCurrentInstructionId(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    /**
     * For the gallery request the shutter becomes clickable again whatever the result. Only
     * RESULT_OK passes the picked Uri on, to the single or the batch handler chosen by isBatch,
     * with this fragment registered as the listener for its outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_GALLERY) {
            cameraButtonLayout.setClickable(true);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_GALLERY) {
            if (!isBatch) {
                SelectedFromGalleryHandler handler = getCompositionRoot().getSelectedFromGalleryHandler();
                handler.registerListener(this);
                handler.handleSelectedImage(data.getData());
            } else {
                BatchSelectedFromGalleryUseCase handler = getCompositionRoot().getBatchSelectedFromGalleryHandler();
                handler.registerListener(this);
                handler.handleSelectedImage(data.getData());
            }
        }
    }

    /**
     * Repeated notifications with changed false are ignored. The ring update is posted so it
     * happens on the handler's thread.
     */
    @Override
    public void onAutoCaptureStatusChange(final boolean enabled, final boolean changed) {
        if (!changed) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled)
                    startAutoCaptureAnimation();
                else
                    hideAutoCaptureAnimation();
            }
        });
    }

    /**
     * An auto-snap normally shows the capturing UI and runs the shutter animation. If the gallery
     * or review button was pressed first, it only hides and blocks the detection UI. In batch mode
     * auto-capture is turned off here, and leaveBatchCacheFullMode later restores it from config.
     */
    @Override
    public boolean onAutoSnapping() {
        if (useScanbot) {
            scanbotImageCaptureView.cleanUpCallbacks();
            scanbotImageCaptureView.logDetectionScores();
            scanbotImageCaptureView.hideProgressBar();
        }
        if (!isAlbumBtnClicked) {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
            }
            showCapturingUI(true);
            startShutterAnimation();
        } else {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }
        }
        if (isBatch) scanbotImageCaptureView.autoCaptureEnabled(false);
        return false;
    }

    /**
     * Logs the back press and resets the IQM UI counter.
     * returns false - call super.onBackPressed
     */
    public boolean onBackPressed() {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBackButtonCapture();
        ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
        return false;
    }

    @Override
    public void onCameraError() {

    }

    /**
     * Fetches the flow manager and deletes expired batch files before any view exists. In batch
     * mode it opens the intro screen every time onCreate runs, including on recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchFlowManagerUseCase = BatchFlowManagerUseCase.getInstance();
        getCompositionRoot().getBatchImagesContentManager().deleteExpiredFiles();
        if (isBatch) startActivity(new Intent(getContext(), BatchIntroScreen.class));

        //Restore state
        if (savedInstanceState != null) {
            // Restores the flash toggle. onResume re-applies it to the camera after the view is
            // ready.
            isFlashOn = savedInstanceState.getBoolean("isFlashOn");
        }
    }

    /**
     * Inflates the camera preview layout and applies the configured UI.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The order matters here. useScanbot must be settled before inflation because initFragment
        // reads it later, and isBatch picks the layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Hide the status bar.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        //log ab test response here only
        if (!ImageCaptureInitializer.getImageCaptureConfig().getReportedABTestResponse()) {
            // The shared config flag makes the A/B test result reach analytics once per config,
            // not once per screen.
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logABTest(Integer.MAX_VALUE, !ImageCaptureInitializer.getImageCaptureConfig().getReceivedABTestResponse(), false);
            ImageCaptureInitializer.getImageCaptureConfig().setReportedABTestResponse(true);
        }
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logSDKVersions();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logAccessibilityEnabled();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logConfig(ImageCaptureConfigFactory.toJson(ImageCaptureInitializer.getImageCaptureConfig()));

        // Starts a feedback session from the config's token and IDs; the "E2E" endpoint value
        // switches the session to a different endpoint.
        if (ImageCaptureInitializer.getImageCaptureConfig().isFeedbackLoopEnabled()) {
            ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
            FeedbackLoop.getInstance().setDebugEnabled(true);
            FeedbackLoopSession session = new FeedbackLoopSession();
            session.authToken = imageCaptureConfig.getAuthToken();
            session.analyticsID = imageCaptureConfig.getAnalyticsID();
            session.appID = imageCaptureConfig.getAppID();
            if ("E2E".equals(imageCaptureConfig.getEndPoint())) {
                session.endPoint = "https://insights-e2e.example";
                FeedbackLoop.getInstance().setDebugEnabled(true);
            }
            FeedbackLoop.getInstance().startSession(session);
        }

        // Check if plan is to use scanbot or or some other vendor
        useScanbot = "Scanbot".equals(ImageCaptureInitializer.getImageCaptureConfig().getImageCaptureProvider());
        // Check if license is active
        if (useScanbot) {
            // If the license is not active, useScanbot becomes false and the Scanbot-specific
            // wiring in initFragment and the lifecycle methods is skipped.
            ScanbotSDK scanbotSDK = new ScanbotSDK(getActivity());
            useScanbot = scanbotSDK.isLicenseActive();
        }

        int DEFAULT_CONTENT_DESC = R.layout.single_sc_imagecapture_scanbot_camera_preview;
        int BATCH_CONTENT_DESC = R.layout.batch_sc_imagecapture_scanbot_camera_preview;

        // The two layouts differ by batch mode. setupChrome and setupUIColorDrawable both look up
        // their views by id in the inflated result.
        View cameraPreviewLayout = inflater.inflate(isBatch ? BATCH_CONTENT_DESC : DEFAULT_CONTENT_DESC, container, false);
        setupChrome(cameraPreviewLayout);
        //Customize UI
        setupUIColorDrawable(cameraPreviewLayout);

        if (isBatch) {
            batchPreviewImage = (BatchImageView) cameraPreviewLayout.findViewById(R.id.sc_imagecapture_batch_preview_image);
        }

        // Instruction overlay and cache-full card are looked up in both modes; the batch preview
        // image exists only in the batch layout.
        instructionView = cameraPreviewLayout.findViewById(R.id.sc_imagecapture_scanbot_camera_preview_instruction_overlay_batch_id);
        cacheFullView = (CardView) cameraPreviewLayout.findViewById(R.id.sc_imagecapture_batch_cache_full);
        return cameraPreviewLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ring's view animation, then ends and cancels each animator that was created,
        // so none keeps running against the destroyed layout.
        ImageView ring = (ImageView) getView().findViewById(R.id.ring);
        ring.clearAnimation();
        if (rotationAnimator != null) {
            rotationAnimator.end();
            rotationAnimator.cancel();
        }
        if (fadeIn != null) {
            fadeIn.end();
            fadeIn.cancel();
        }
        if (fadeOut != null) {
            fadeOut.end();
            fadeOut.cancel();
        }
    }

    @Override
    public void onFormatNotSupported() {
        showImageFormatError();
    }

    /**
     * In batch mode a ready gallery file is treated like a review tap, so the listener receives
     * the same empty ImageData; reviewButton exists only in the batch layout.
     */
    @Override
    public void onGalleryImageFileReady() {
        reviewButton.callOnClick();
    }

    /**
     * Passes gallery image data straight through when a listener is set; otherwise the data is
     * dropped.
     */
    @Override
    public void onImageDataReady(ImageData data) {
        if (imageCaptureListener != null) {
            imageCaptureListener.onImageCaptureDone(data);
        }
    }

    /**
     * Detaching the shutter and gallery listeners stops taps during pause from starting a capture.
     * Clearing the handler also cancels the pending reset and force-capture timers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraButtonLayout != null) {
            cameraButtonLayout.setOnClickListener(null);
            photoLibBtn.setOnClickListener(null);
        }
        if (useScanbot) {
            cancelOnPictureTakenTask();
            scanbotImageCaptureView.onPause();
        }
        mOrientationEventListener.disable();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The capture is logged before the null check, so a null payload still counts as a capture. In
     * single mode the bytes are handed on through an AsyncTask. In batch mode this thread scales,
     * crops, saves and thumbnails the image, with updateImageSaving bracketing the work.
     */
    @Override
    public void onPictureTaken(final byte[] data, final int orientation) {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImageCapture();
        if (data == null) {
            return;
        }
        if (useScanbot) {
            if (scanbotImageCaptureView == null) {
                return;
            }
            scanbotImageCaptureView.cleanUpCallbacks();
        }

        if (!isBatch) {
            // Because doInBackground is empty, onPostExecute runs on the main thread right after;
            // it hides the spinner and sends ImageData to the listener.
            onPictureTakenTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }

                @Override
                protected void onPreExecute() {
                }


                @Override
                protected void onPostExecute(Void result) {
                    if (capturingProgressBar != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                capturingProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    ImageData rawImageData = null;
                    if (imageCaptureListener != null) {
                        // The same byte array fills both byte arguments of ImageData, together
                        // with the capture orientation.
                        rawImageData = new ImageData(data, data, orientation);
                        imageCaptureListener.onImageCaptureDone(rawImageData);

                    }
                }
            }.execute();
        } else {
            // The picture arrived, so the 12-second reset timer is cancelled; in batch mode no
            // force-capture timer was armed.
            handler.removeCallbacks(resetCameraRunnable);
            stopDetectingImage();
            // While this flag is true, onResume and onScanbotInitialized show the capturing UI
            // instead of re-enabling detection.
            batchFlowManagerUseCase.updateImageSaving(true);
            showBlockingView(true);
            Pair<Rect, QuadrilateralF> cropRectPair = null;
            //Scales the captured image to about 2 mega pixels
            Bitmap rawBitmap = utils.scaleToTargetResolution(data, 2000000);
            CropPointHelper cropPointHelper = getCompositionRoot().getCropPointHelper();
            Bitmap croppedBitmap = rawBitmap;

            // Without auto-crop, cropRectPair stays null, the cropped bitmap is the scaled raw
            // bitmap, and null is what saveCropPoints receives.
            if (ImageCaptureInitializer.getImageCaptureConfig().isAutoCropEnabled()) {
                cropRectPair = cropPointHelper.performCropPointDetection(rawBitmap);
                croppedBitmap = cropPointHelper.applyCropPoints(rawBitmap, cropRectPair.getSecond());
            }
            // Passing null lets saveRawBitmap produce the id that keys the crop points, rotation,
            // cropped image, thumbnail and raw bytes written after it.
            String id = readWriteBatchImagesUseCase.saveRawBitmap(null, rawBitmap);
            readWriteBatchPictureItemInfoUseCase.saveCropPoints(id,cropRectPair);
            readWriteBatchPictureItemInfoUseCase.saveRotation(id, orientation);
            readWriteBatchImagesUseCase.saveCroppedBitmap(id, croppedBitmap);
            // The thumbnail is 0.8 of the screen width, matching the preview's minimum width in
            // showBatchAnimation; a 1080-pixel-wide screen gives 864.
            Bitmap thumbnail = contextUtils.createThumbnail(croppedBitmap, (float) (.8 * utils.getScreenWidth()), contextUtils.getBatchThumbnailHeight());
            readWriteBatchImagesUseCase.saveThumbnailBitmap(id, thumbnail);
            croppedBitmap = utils.rotateBitmap(croppedBitmap, orientation);
            readWriteBatchImagesUseCase.saveRawByte(id, data);
            batchFlowManagerUseCase.updateImageSaving(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing this flag on return lets captures and auto-snaps behave normally again after a
        // gallery or review trip.
        isAlbumBtnClicked = false;


        if (cameraButtonLayout != null) {
            shutterClickListener = new ShutterClickListener();
            cameraButtonLayout.setOnClickListener(shutterClickListener);
            // The shutter is disabled here; with useScanbot, resetCameraButton re-enables it a few
            // lines later.
            enableCameraButton(false);
            photoLibBtn.setOnClickListener(photoLibClickListener);
        }
        if (useScanbot) {
            ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
            scanbotImageCaptureView.showEdgeDetectionUI(imageCaptureConfig.isEdgeDetectionEnabled());
            scanbotImageCaptureView.blockEdgeDetectionUI(false);
            scanbotImageCaptureView.blockInstructionUI(false);
            scanbotImageCaptureView.onResume();
            resetCameraButton();
        }

        // If the fragment was paused mid-capture, the capturing UI is dropped and the ring returns
        // to match the auto-capture setting.
        if (cameraButtonLayout != null && isPictureTaken) {
            showCapturingUI(false);
            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }

            boolean autoCaptureEnabled = false;
            if (useScanbot) {
                ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
                autoCaptureEnabled = imageCaptureConfig.isAutoCaptureEnabled();
            }

            if (autoCaptureEnabled) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }

        }


        // A single listener is created on the first onResume and enabled or disabled on later
        // ones.
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {

                    int lastOrientation = mOrientation;

                    FragmentActivity activity = getActivity();
                    if (activity != null) {

                        // The display rotation is read rather than the sensor angle passed in, so
                        // only real screen rotations count. A change from 90 to 270 restarts the
                        // camera through onPause and onResume, while 0 to 90 does not.
                        mOrientation = getDisplayRotation(activity);
                        if (lastOrientation != mOrientation) {
                            // restart the camera when the display flips by 180 degrees
                            if ((lastOrientation == 90 && mOrientation == 270) || (lastOrientation == 270 && mOrientation == 90) || (lastOrientation == 180 && mOrientation == 0) || (lastOrientation == 0 && mOrientation == 180)) {
                                LogUtil.d("onOrientationChanged::" + lastOrientation + "getDisplayRotation" + mOrientation);
                                if (useScanbot) {
                                    scanbotImageCaptureView.onPause();
                                    scanbotImageCaptureView.onResume();
                                }
                            }

                        }
                    }
                }
            };
        }
        mOrientationEventListener.enable();

        if (useScanbot) {
            if (isFlashOn) {
                // The flash is re-applied after 2000 ms on a background thread and skipped if the
                // user turned it off meanwhile; interruption only prints the stack trace.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            if (isFlashOn) scanbotImageCaptureView.onFlashClick(true);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
        // When no save is running, batch mode picks cache-full or normal state and clears the
        // preview. When a save is still running, the overlay and capturing message stay up, and
        // the flow manager callback finishes the sequence.
        if (isBatch) {
            if (!batchFlowManagerUseCase.isImageSaving()) {
                if (isBatchCacheFull()) {
                    enterBatchCacheFullMode();
                } else {
                    leaveBatchCacheFullMode();
                }
                resetBatch();
            } else {
                showBlockingView(true);
                scanbotImageCaptureView.showCapturingUI();
            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save state
        outState.putBoolean("isFlashOn", isFlashOn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScanbotInitialized() {
        // Batch mode does not enable the shutter here; it only freezes detection if a save started
        // before the camera was ready.
        if (isBatch) {
            if (batchFlowManagerUseCase.isImageSaving()) {
                stopDetectingImage();
                scanbotImageCaptureView.showCapturingUI();
            }

        } else enableCameraButton(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with removal in onStop, so batch status changes are handled only
        // while the fragment is started.
        batchFlowManagerUseCase.setOnImageCapturedStatusChanged(batchFlowManagerListener);
    }

    /**
     * Dims the flash, close and gallery buttons to half opacity and detaches their listeners for
     * the length of the capture.
     */
    @Override
    public void onStartCapturing() {

        flashButton.setOnClickListener(null);
        flashButton.setClickable(false);
        flashButton.setAlpha(0.5f);

        cancelButton.setOnClickListener(null);
        cancelButton.setClickable(false);
        cancelButton.setAlpha(0.5f);

        photoLibBtn.setOnClickListener(null);
        photoLibBtn.setClickable(false);
        photoLibBtn.setAlpha(0.5f);
    }

    @Override
    public void onStop() {
        super.onStop();
        batchFlowManagerUseCase.removeOnImageCapturedStatusChanged(batchFlowManagerListener);

    }

    @Override
    public void onStopCapturing() {
        // The flash button gets its listener back only when the device has flash; close and
        // gallery are always restored, the gallery with a new listener instance.
        if (hasFlash) {
            flashButton.setAlpha(1.0f);
            flashButton.setOnClickListener(new FlashButtonClickListener());
            flashButton.setClickable(true);
        }

        cancelButton.setOnClickListener(new CancelButtonClickListener());
        cancelButton.setClickable(true);
        cancelButton.setAlpha(1.0f);

        photoLibBtn.setOnClickListener(new PhotoLibButtonClickListener());
        photoLibBtn.setClickable(true);
        photoLibBtn.setAlpha(1.0f);

    }

    /**
     * Ignored after a gallery or review tap. Otherwise it hides the edge overlay, detaches the
     * gallery button and starts the capture, spinner timers and shutter animation in that order.
     */
    public void performCapture() {
        LogUtil.d("performCapture");
        if (isAlbumBtnClicked) {
            return;
        }
        if (useScanbot && scanbotImageCaptureView != null) {
            scanbotImageCaptureView.showEdgeDetectionUI(false);
        }
        photoLibBtn.setOnClickListener(null);
        showCapturingUI(true);
        takePicture(true);
        startShutterAnimation();
    }

    public void setImageCaptureListener(ImageCaptureListener listener) {
        imageCaptureListener = listener;
    }

    /**
     * isPictureTaken takes the argument at once, while the camera view's capturing UI is switched
     * on the handler's thread.
     */
    public void showCapturingUI(final boolean enabled) {
        isPictureTaken = enabled;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled && scanbotImageCaptureView != null) {
                    if (useScanbot) {
                        scanbotImageCaptureView.showCapturingUI();
                    }
                } else if (useScanbot && scanbotImageCaptureView != null) {
                    scanbotImageCaptureView.hideCapturingUI();
                }
            }
        });
        //if force capture is enabled and within retry cycle show spinner and reset camera if too long
        if (ImageCaptureInitializer.getImageCaptureConfig().isForceCaptureEnabled() && (isBatch || retryCount++ <= 2)) {

            handler.postDelayed(resetCameraRunnable, CAMERA_RESET_TIMEOUT);
            if (!isBatch) {
                // After 6000 ms, a spinner that is still visible means no picture arrived; the
                // view is forced back to IDLE and a new picture is requested.
                handler.postDelayed(new Runnable() {

                    public void run() {
                        //spinner still spinning, force a capture
                        if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                            LogUtil.d("Capture is taking too long, enable force capture");
                            if (useScanbot) {
                                scanbotImageCaptureView.setState(ScanbotCameraView.State.IDLE);
                                takePicture(false);
                            }
                        }
                    }
                }, 6 * 1000);
            }

        }
    }

    @Override
    public void showInstruction(int id) {
        if (scanbotImageCaptureView == null) return;
        if (id == scanbotImageCaptureView.getCurrentInstructionId()) return;
        hideCurrentInstruction();
        if (scanbotImageCaptureView.isCapturing()) return;
        hideAllInstructions();

        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        AutoSnappingController autoSnappingController = scanbotImageCaptureView.getAutoSnappingController();
        // If auto-capture is configured but its controller is off, the bubble shows the can't-find
        // message in place of the requested instruction.
        if (imageCaptureConfig.isAutoCaptureEnabled() && autoSnappingController != null) {
            if (!autoSnappingController.isEnabled()) {
                instructionView.findViewById(R.id.sc_imagecapture_camera_preview_instruction).setVisibility(View.VISIBLE);
                instructionView.findViewById(R.id.sc_imagecapture_cant_find_w2).setVisibility(View.VISIBLE);
                scanbotImageCaptureView.setCurrentInstructionId(R.id.sc_imagecapture_cant_find_w2);
                return;
            }
        }

        if (getContext() == null || getContext().getResources() == null) return;

        Resources resources = getContext().getResources();
        int color;
        UIConfigValueParser valueParser = new UIConfigValueParser(getContext());
        // The good-document polygon color comes from config, or from the default config when it
        // does not parse as a color.
        valueParser.parse(ImageCaptureInitializer.getImageCaptureConfig().getGoodDocPolygonOverlayColor());
        if (valueParser.isColor()) {
            color = valueParser.getColorID();
        } else {
            ImageCaptureConfig defaultImageCaptureConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
            color = valueParser.parse(defaultImageCaptureConfig.getGoodDocPolygonOverlayColor()).getColorID();
        }
        // fill uses the border color at a quarter of full opacity
        int fillColor = (color & 0xffffff) | 0x40000000;
        // The three template states replace both border and fill with fixed resource colors.
        if (id == R.id.sc_imagecapture_matching_template) {
            color = resources.getColor(R.color.sc_imagecapture_template_matching_border_color);
            fillColor = resources.getColor(R.color.sc_imagecapture_template_matching_overlay_color);
        } else if (id == R.id.sc_imagecapture_template_found) {
            color = resources.getColor(R.color.sc_imagecapture_template_found_border_color);
            fillColor = resources.getColor(R.color.sc_imagecapture_template_found_overlay_color);
        } else if (id == R.id.sc_imagecapture_template_not_found) {
            color = resources.getColor(R.color.sc_imagecapture_non_ok_document_border_color);
            fillColor = resources.getColor(R.color.sc_imagecapture_non_ok_document_overlay_color);
        }

        PolygonView polygonView = scanbotImageCaptureView.getPolygonView();
        boolean isEdgeEnabled = imageCaptureConfig.isRedRectangleEnabled();
        // With the red rectangle off, the polygon still shows for the hold-steady and snap-picture
        // instructions. It stays hidden while the edge UI is blocked.
        if (isEdgeEnabled || (id == R.id.sc_imagecapture_hold_steady || id == R.id.sc_imagecapture_snap_pic)) {
            if (polygonView != null) {
                polygonView.setStrokeColor(color);
                polygonView.setFillColor(fillColor);
                if (!scanbotImageCaptureView.isEdgeDetectionUIBlocked())
                    polygonView.setVisibility(View.VISIBLE);
            }
        } else {
            if (polygonView != null) {
                polygonView.setVisibility(View.INVISIBLE);
            }
        }

        boolean messageEnabled = imageCaptureConfig.isMsgBubblesEnabled();
        // With message bubbles off the polygon still updates, but no bubble is shown and the
        // current instruction id is not updated.
        if (!messageEnabled) return;

        View messageView = instructionView.findViewById(R.id.sc_imagecapture_camera_preview_instruction);

        if (!scanbotImageCaptureView.isInstructionUIBlocked())
            messageView.setVisibility(View.VISIBLE);

        View instructionItem = instructionView.findViewById(id);

        if (!scanbotImageCaptureView.isInstructionUIBlocked())
            instructionItem.setVisibility(View.VISIBLE);

        // Announcements are limited to one per 2000 ms, except hold-steady, which is always
        // spoken. The text is that of the last TextView child, with line breaks turned into
        // spaces; if none is found, textToSpeak stays null.
        if (System.currentTimeMillis() - scanbotImageCaptureView.lastSpokenMillis > 2000L || id == R.id.sc_imagecapture_hold_steady) {
            String textToSpeak = null;
            View instruction = instructionView.findViewById(id);
            if (instruction != null && instruction instanceof RelativeLayout) {
                RelativeLayout instructionLayout = (RelativeLayout) instructionView.findViewById(id);
                for (int i = 0; i < instructionLayout.getChildCount(); i++) {
                    if (instructionLayout.getChildAt(i) instanceof TextView) {
                        TextView currentTextView = (TextView) instructionLayout.getChildAt(i);
                        if (currentTextView != null) {
                            String text = currentTextView.getText().toString();
                            text = text.replace("\n", " ");
                            textToSpeak = text;

                        }
                    }
                }
            }
            instructionItem.announceForAccessibility(textToSpeak);
            scanbotImageCaptureView.lastSpokenMillis = System.currentTimeMillis();
        }
        scanbotImageCaptureView.setCurrentInstructionId(id);
    }

    /**
     * A fragment already registered under the tag "dialog" stops a second dialog; the new one is
     * added to the back stack under that tag.
     */
    public void showMFDDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            return;
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        MultiFormDialogFragment newFragment = MultiFormDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Only makes the ring visible; its rotation was started in initFragment.
     */
    public void startAutoCaptureAnimation() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            ImageView ring = (ImageView) fragmentLayout.findViewById(R.id.ring);
            ring.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Disables the shutter, fades its layout out and plays the animated shutter drawable in its
     * place; resetCameraButton reverses these steps.
     */
    public void startShutterAnimation() {
        if (getView() == null) {
            return;
        }
        enableCameraButton(false);

        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            ImageView shutterAnimatedView = (ImageView) fragmentLayout.findViewById(R.id.shutterAnimatedView);
            FrameLayout cameraButtonLayout = (FrameLayout) fragmentLayout.findViewById(R.id.cameraButtonLayout);

            fadeOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_out);
            fadeOut.setTarget(cameraButtonLayout);
            fadeOut.start();

            shutterAnimatedView.setVisibility(View.VISIBLE);
            AnimatedVectorDrawableCompat animationDrawable = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.animated_shutter_click);
            shutterAnimatedView.setImageDrawable(animationDrawable);
            animationDrawable.start();
            cameraButtonLayout.setClickable(false);
        }
    }

    public void takePicture(boolean withAutoFocus) {
        // Without the Scanbot camera no picture is taken.
        if (useScanbot) {
            scanbotImageCaptureView.takePicture(true);
        }
    }

    @Override
    public void showCapturingUI() {
        // The no-argument form from OnInstructionListener: it announces the capturing string for
        // accessibility and shows the capturing message inside the bubble.
        View instructionItem = instructionView.findViewById(R.id.sc_imagecapture_camera_preview_instruction);
        if (instructionItem != null && getContext() != null && getContext().getResources() != null) {
            instructionItem.announceForAccessibility(getContext().getResources().getString(R.string.sc_imagecapture_camera_preview_capturing));
            instructionItem.setVisibility(View.VISIBLE);
            instructionView.findViewById(R.id.sc_imagecapture_capturing).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Class to handle click event for "Review Button"
     */
    private class ReviewButtonClickListener implements View.OnClickListener {

        /**
         * Quiets detection the same way the gallery button does and sets isAlbumBtnClicked so no
         * capture starts, then hands an empty ImageData to the listener.
         */
        @Override
        public void onClick(View v) {
            cameraButtonLayout.setClickable(false);
            isAlbumBtnClicked = true;

            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }

            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                capturingProgressBar.setVisibility(View.INVISIBLE);
            }

            resetCameraButton();

            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBatchReviewButtonClick();

            if (imageCaptureListener != null) {
                imageCaptureListener.onImageCaptureDone(new ImageData());
            }
        }
    }

    public int getPHOTO_GALLERY() {
        return PHOTO_GALLERY;
    }

    /**
     * Class to handle click event for "PhotoLibrary Button"
     */
    private class PhotoLibButtonClickListener implements View.OnClickListener {

        /**
         * Blocks capture and quiets detection, then opens a chooser for a local image pick. The
         * result comes back in onActivityResult under PHOTO_GALLERY.
         */
        @Override
        public void onClick(View v) {
            cameraButtonLayout.setClickable(false);
            isAlbumBtnClicked = true;
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }
            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                capturingProgressBar.setVisibility(View.INVISIBLE);
            }
            resetCameraButton();
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logPhotoGalleryButton();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTO_GALLERY);
        }
    }

    private class CancelButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stops any pending single-mode task and resets the IQM shown-count, as onBackPressed
            // does, before closing the camera view.
            cancelOnPictureTakenTask();
            ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
            if (useScanbot) {
                scanbotImageCaptureView.close();
            }
        }
    }

    /**
     * Class to handle click event for "Flash Button"
     */
    private class FlashButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The toggled value goes to the camera and updates the content description, so screen
            // readers announce the new flash state.
            isFlashOn = !isFlashOn;

            if (useScanbot) {
                scanbotImageCaptureView.onFlashClick(isFlashOn);
            }

            if (isFlashOn) {
                flashButton.setContentDescription(getString(R.string.capture_flash_on_description));
            } else {
                flashButton.setContentDescription(getString(R.string.capture_flash_off_description));
            }
        }
    }

    /**
     * Class to handle click event for "Picture Taking"
     */
    private class ShutterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // show the full cache dialog if going to /going past the allowed cache
            if (isBatch && isBatchCacheFull()) {
                // A full cache shows a dialog instead of capturing. The dialog's action triggers
                // the review button, and no capture analytics are logged.
                dialogHelper.showBatchCaptureCacheFull(new Runnable() {
                    @Override
                    public void run() {
                        reviewButton.callOnClick();

                    }
                });
                return;
            }
            // Both manual-capture and shutter analytics are logged before performCapture, which
            // may still return early after a gallery tap.
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logManualCapture(true);
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logShutterButton();

            //Take a picture
            performCapture();
        }
    }
}

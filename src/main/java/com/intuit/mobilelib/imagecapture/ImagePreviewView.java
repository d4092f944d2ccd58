/*
 * Shows one captured image with buttons to rotate, crop, retake, go back or accept it. The
 * constructor inflates the overlay through the factory, registers this view as the MVC listener,
 * wires the buttons, loads the image and starts in preview mode. Three pieces of state carry the
 * user's edits: the decoded bitmap, a rotation in degrees and an optional crop quad in bitmap
 * pixels. These edits are written into the ImageData only on Done. Back leaves crop mode before it
 * cancels, and retake and cancel are passed straight to the listener.
 */
package com.intuit.mobilelib.imagecapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory;
import com.intuit.mobilelib.imagecapture.crop.HighlightView;
import com.intuit.mobilelib.imagecapture.crop.ICImageView;
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF;
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvc;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.util.Utils;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of one captured image: rotate, crop, retake, or accept it. Done hands the listener the
 * image data holding the final (rotated and cropped) JPEG bytes.
 */
public class ImagePreviewView extends FrameLayout implements SingleImagePreviewMvc.Listener {
    /**
     * Quality from 0 to 100 for Bitmap.compress; it is used only when Done rebuilds the image.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Not final: setContext replaces it. showImage uses it to read URI bytes and hands it to the
     * image view.
     */
    private Context mContext;
    private final ImageData imageData;
    private final SingleImagePreviewMvc previewMvc;
    private ImagePreviewListener imagePreviewListener;
    private boolean debug;
    private boolean croppingEnabled;
    /**
     * Decoded once and then reused. clearImageView nulls it, and the next showImage decodes it
     * again from the ImageData bytes.
     */
    private Bitmap bitmap;
    /**
     * Confirmed crop corners in pixels of the unrotated bitmap, or null when no crop has been
     * confirmed. The next crop mode also starts from this shape.
     */
    private QuadrilateralF cropQuad;
    /**
     * Degrees, starting from the ImageData value. Each rotate press subtracts 90 and Java's %
     * keeps the sign, so from 0 it runs -90, -180, -270, then (-360 % 360) = 0.
     */
    private int rotation;

    public ImagePreviewView(Context context, ImageData imageData, ViewMvcFactory viewMvcFactory) {
        super(context);
        mContext = context;
        this.imageData = imageData;
        // Kept as a local copy so rotate presses leave the ImageData untouched until Done.
        this.rotation = imageData.getImageRotation();
        // Inflated with attachToRoot false; the root is added to this layout explicitly just
        // below.
        previewMvc = viewMvcFactory.getSingleImagePreviewMvc(
                viewMvcFactory.getLayoutInflater().inflate(R.layout.batch_sc_imagecapture_default_image_preview_overlay, this, false), this);
        previewMvc.registerListener(this);
        addView(previewMvc.getRootView());
        wireButtons(previewMvc.getRootView());
        // The image is loaded before the mode is set, because showCropMode needs the bitmap to
        // build a highlight. Here false only sets up the preview buttons.
        showImage();
        showCropMode(false);
    }

    private void wireButtons(View root) {
        // Several ids share one action: two rotate buttons and four back buttons exist for the
        // different layouts and modes.
        click(root, R.id.imagePreviewDone_Button, v -> onFinishButtonClicked());
        click(root, R.id.imagePreviewRetake_Button, v -> onCameraButtonClicked());
        click(root, R.id.imagePreviewRotate_Button, v -> onRotateButtonClicked());
        click(root, R.id.imagePreviewRotate_ButtonNoCrop, v -> onRotateButtonClicked());
        click(root, R.id.imagePreviewCrop_Button, v -> onCropButtonClicked());
        click(root, R.id.imagePreviewBack_Button, v -> handleBackButton());
        click(root, R.id.imagePreviewBack_ButtonNoCrop, v -> handleBackButton());
        click(root, R.id.imagePreviewCropBack_Button, v -> handleBackButton());
        click(root, R.id.imagePreviewCropModeBackButton, v -> handleBackButton());
        click(root, R.id.imagePreviewCropModeCropButton, v -> confirmCrop());
    }

    /**
     * Ids missing from the inflated layout are skipped, so a layout without some buttons still
     * works.
     */
    private static void click(View root, int id, View.OnClickListener listener) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Looked up on every call rather than cached. It is null when the layout has no such view, and
     * each caller checks for that.
     */
    private ICImageView imageView() {
        return previewMvc.getRootView().findViewById(R.id.imagePreview_IV);
    }

    private void showImage() {
        byte[] bytes = imageData.getImageData();
        // Reads the URI only when no bytes are held yet, and stores the result back into the
        // ImageData so later calls and Done reuse it. On an IOException the error is only logged,
        // and no image is shown.
        if (bytes == null && imageData.getImageURI() != null) {
            try {
                bytes = Utils.readBytes(mContext, imageData.getImageURI());
                imageData.setImageData(bytes);
            } catch (IOException e) {
                LogUtil.d("ImagePreviewView", "cannot read " + imageData.getImageURI() + ": " + e);
            }
        }
        // decodeByteArray returns null for data it cannot decode; the view then stays empty and
        // crop mode cannot draw a highlight.
        if (bitmap == null && bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        ICImageView imageView = imageView();
        if (imageView != null && bitmap != null) {
            imageView.setContext(mContext);
            imageView.setImageBitmap(bitmap);
            // Applies the saved rotation without animation, whereas a rotate press animates.
            imageView.rotateImage(rotation, false);
        }
    }

    private void showCropMode(boolean crop) {
        // The flag and the button groups are switched even when there is no view or bitmap, so the
        // mode change still shows.
        croppingEnabled = crop;
        View root = previewMvc.getRootView();
        setVisible(root, R.id.imagePreviewCropButtonList, crop);
        setVisible(root, R.id.imagePreviewTopButtonList, !crop);
        setVisible(root, R.id.imagePreviewBottomLayout, !crop);
        ICImageView imageView = imageView();
        if (imageView == null || bitmap == null) {
            return;
        }
        if (crop) {
            Rect imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // With nothing confirmed, the quad starts as the full bitmap, for example 0,0 to
            // 4000,3000.
            QuadrilateralF quad = cropQuad != null ? cropQuad : new QuadrilateralF(new RectF(imageRect));
            HighlightView highlightView = new HighlightView(imageView);
            // Given the view's scale matrix so a quad in bitmap pixels lines up with the image on
            // screen.
            highlightView.setup(imageView.getScaleMatrix(), imageRect, quad, false);
            highlightView.setFocus(true);
            // Cleared first so exactly one highlight exists; confirmCrop reads index 0.
            imageView.clear();
            imageView.add(highlightView);
        }
        // Runs for both modes, so leaving crop mode hides the highlight without removing it.
        imageView.toggleHighlightViews(crop);
    }

    private static void setVisible(View root, int id, boolean visible) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only this button saves a crop; Back leaves crop mode and keeps the previous cropQuad. With
     * no highlight present, cropQuad is left as it was.
     */
    private void confirmCrop() {
        ICImageView imageView = imageView();
        if (imageView != null && !imageView.highlightViews.isEmpty()) {
            cropQuad = new QuadrilateralF(imageView.highlightViews.get(0).getCropQuad());
        }
        showCropMode(false);
    }

    public void setImagePreviewListener(ImagePreviewListener imagePreviewListener) {
        this.imagePreviewListener = imagePreviewListener;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setCroppingEnabled(boolean croppingEnabled) {
        // Routed through showCropMode so the buttons and highlight follow the flag.
        showCropMode(croppingEnabled);
    }

    public boolean getCroppingEnabled() {
        return croppingEnabled;
    }

    /** The activity was (re)created: show the image and mode again. */
    public void onActivityStateChanged() {
        // Same order as the constructor: the bitmap must exist before crop mode can draw a
        // highlight.
        showImage();
        showCropMode(croppingEnabled);
    }

    /** Back leaves crop mode first; otherwise it cancels the preview. */
    public void handleBackButton() {
        if (croppingEnabled) {
            showCropMode(false);
        } else if (imagePreviewListener != null) {
            imagePreviewListener.onImagePreviewCancel();
        }
    }

    public void clearImageView() {
        ICImageView imageView = imageView();
        if (imageView != null) {
            imageView.clear();
            imageView.setImageDrawable(null);
        }
        // Nulled so the next showImage decodes the bitmap again.
        bitmap = null;
    }

    @Override
    public void onThumbnailItemClicked() {
    }

    @Override
    public void onFinishButtonClicked() {
        // The image is rebuilt only when there is a bitmap and either a confirmed crop or a
        // rotation other than a multiple of 360. Otherwise the original bytes are kept and only
        // the rotation is recorded, for example -90 when no bitmap could be decoded.
        if (bitmap != null && (cropQuad != null || rotation % 360 != 0)) {
            Bitmap result = bitmap;
            if (cropQuad != null) {
                Rect imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The corners are passed as fractions of the bitmap width and height, together
                // with the filter name "None".
                List<PointF> points = normalized(imageRect, cropQuad);
                result = ScanbotHelpers.getInstance().filterAndCropWithBounds(bitmap, points, "None");
            }
            // The rotation is applied after the crop because cropQuad is in unrotated coordinates.
            // For example, -90 turns a 4000x3000 result into 3000x4000.
            if (result != null && rotation % 360 != 0) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postRotate(rotation);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
            // If cropping returned null, the ImageData keeps its old bytes and rotation, and the
            // listener still gets Done.
            if (result != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                imageData.setImageData(out.toByteArray());
                // Set to 0 because the rotation is now part of the pixels; keeping it would rotate
                // the image twice downstream.
                imageData.setImageRotation(0);
                imageData.setImageWidth(result.getWidth());
                imageData.setImageHeight(result.getHeight());
            }
        } else {
            imageData.setImageRotation(rotation);
        }
        if (debug) {
            LogUtil.d("ImagePreviewView", "done, rotation " + rotation + ", cropped " + (cropQuad != null));
        }
        if (imagePreviewListener != null) {
            imagePreviewListener.onImagePreviewDone(imageData);
        }
    }

    /**
     * Divides each corner by the rect width or height. The points are ordered top-left, top-right,
     * bottom-right, bottom-left.
     */
    private static List<PointF> normalized(Rect rect, QuadrilateralF quad) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(quad.topLeft.x / rect.width(), quad.topLeft.y / rect.height()));
        points.add(new PointF(quad.topRight.x / rect.width(), quad.topRight.y / rect.height()));
        points.add(new PointF(quad.bottomRight.x / rect.width(), quad.bottomRight.y / rect.height()));
        points.add(new PointF(quad.bottomLeft.x / rect.width(), quad.bottomLeft.y / rect.height()));
        return points;
    }

    @Override
    public void onRotateButtonClicked() {
        rotation = (rotation - 90) % 360;
        ICImageView imageView = imageView();
        if (imageView != null) {
            // Animated, unlike the rotation applied in showImage.
            imageView.rotateImage(rotation, true);
        }
    }

    @Override
    public void onCropButtonClicked() {
        showCropMode(true);
    }

    @Override
    public void onCameraButtonClicked() {
        // The listener decides what happens on retake; no state is reset here.
        if (imagePreviewListener != null) {
            imagePreviewListener.onImagePicRetake();
        }
    }
}

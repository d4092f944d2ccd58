/*
 * Shows an ImagePreviewView, built by the composition root, for one ImageData. newInstance puts
 * the image data and the debug flag into the arguments. onCreateView reads saved state when it
 * exists, including the cropping flag, and otherwise reads the arguments; it then builds and
 * configures the view. The listener reaches the view only in onActivityCreated, so it must be set
 * before that callback. On save, the view's current cropping state is stored so it survives
 * recreation.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.intuit.mobilelib.imagecapture.ImageData;
import com.intuit.mobilelib.imagecapture.ImagePreviewListener;
import com.intuit.mobilelib.imagecapture.ImagePreviewView;
import com.intuit.mobilelib.imagecapture.fragment.BaseFragment;

public class ImagePreviewFragmentNoRetain extends BaseFragment {
    /**
     * Stored only in saved state, never in arguments, so a fresh instance starts with cropping
     * disabled.
     */
    private static final String CROP_KEY = "croppingEnabled";
    private static final String TAG = "ImagePreviewFragmen2t";
    private ImagePreviewView imagePreviewView;
    //lifecycle callback
    private ImagePreviewListener imagePreviewListener;

    private ImageData imageData = null;

    private boolean debug = false;
    private boolean croppingEnabled = false;

    /**
     * Parameters passed to fragment *
     */
    public static final String ARG_IMAGE_DATA = "imageData";
    public static final String ARG_DEBUG = "debug";

    public static ImagePreviewFragmentNoRetain newInstance(ImageData imageData, boolean debug) {
        ImagePreviewFragmentNoRetain fragment = new ImagePreviewFragmentNoRetain();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE_DATA, imageData);
        args.putBoolean(ARG_DEBUG, debug);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Hands over whatever listener is set at this moment; a listener set later does not reach the
     * view.
     */
    private void initFragment() {
        imagePreviewView.setImagePreviewListener(imagePreviewListener);
    }

    /**
     * Lifecycle *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence, so a recreated fragment gets back its image, debug flag
        // and cropping flag rather than the original arguments.
        if (savedInstanceState != null) {
            imageData = (ImageData) savedInstanceState.getSerializable(ARG_IMAGE_DATA);
            debug = savedInstanceState.getBoolean(ARG_DEBUG);
            croppingEnabled = savedInstanceState.getBoolean(CROP_KEY);
        } else if (getArguments() != null) {
            imageData = (ImageData) getArguments().getSerializable(ARG_IMAGE_DATA);
            debug = getArguments().getBoolean(ARG_DEBUG);
        }

        imagePreviewView = getCompositionRoot().getImagePreviewView(imageData);
        imagePreviewView.setDebug(debug);
        imagePreviewView.setCroppingEnabled(croppingEnabled);
        return imagePreviewView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView built the view.
        if (imagePreviewView != null) {
            imagePreviewView.clearImageView();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads cropping from the view rather than the field, which is set only when the view is
        // created and misses any later change made in the view; this needs onCreateView to have
        // run.
        outState.putBoolean(CROP_KEY, imagePreviewView.getCroppingEnabled());
        outState.putSerializable(ARG_IMAGE_DATA, imageData);
        outState.putBoolean(ARG_DEBUG, debug);

    }

    public void setImagePreviewListener(ImagePreviewListener imagePreviewListener) {
        this.imagePreviewListener = imagePreviewListener;
    }

}

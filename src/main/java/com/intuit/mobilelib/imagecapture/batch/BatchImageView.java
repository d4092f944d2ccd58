/*
 * An ImageView that passes each size change, with the new and old width and height, to at most one
 * listener.
 */
package com.intuit.mobilelib.imagecapture.batch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of the last batch capture; tells a listener when its size changes.
 */
public class BatchImageView extends ImageView {

    public interface OnImageViewSizeChanged {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private OnImageViewSizeChanged onImageViewSizeChanged;

    public BatchImageView(Context context) {
        super(context);
    }

    public BatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewSizeChanged(OnImageViewSizeChanged listener) {
        // Holds a single listener; each call replaces it, and null removes it.
        onImageViewSizeChanged = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class handles the change first, so the view is up to date when the listener
        // runs.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onImageViewSizeChanged != null) {
            onImageViewSizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }
}

/*
 * Applies the configured asset font to text views. Both constructors here, and those of
 * TypeFacedButton, call applyTypeface. It reads the font file name from ImageCaptureConfig on each
 * call and sets the loaded font as the view's typeface.
 */
package com.intuit.mobilelib.imagecapture.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.util.LogUtil;

/**
 * Text drawn in the font named by ImageCaptureConfig.getFontFileName (an asset), if one is set.
 */
public class TypeFacedTextView extends TextView {

    public TypeFacedTextView(Context context) {
        super(context);
        applyTypeface(this);
    }

    public TypeFacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(this);
    }

    static void applyTypeface(TextView view) {
        String fontFileName = ImageCaptureConfig.getFontFileName();
        // No font is applied when none is configured, or when the view is drawn in the layout
        // editor's preview.
        if (fontFileName == null || fontFileName.isEmpty() || view.isInEditMode()) {
            return;
        }
        try {
            view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), fontFileName));
        } catch (RuntimeException e) {
            // A missing or unreadable font asset makes createFromAsset throw, so the view keeps
            // its default typeface and only a debug line is logged.
            LogUtil.d("TypeFaced", "font not found: " + fontFileName);
        }
    }
}

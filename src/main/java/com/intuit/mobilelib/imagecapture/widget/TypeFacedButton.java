package com.intuit.mobilelib.imagecapture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn in the font named by ImageCaptureConfig.getFontFileName (an asset), if one is set.
 */
public class TypeFacedButton extends Button {

    public TypeFacedButton(Context context) {
        super(context);
        // Runs after super, so this font replaces any typeface the XML attributes set.
        TypeFacedTextView.applyTypeface(this);
    }

    public TypeFacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called last for the same reason, so the configured font wins over XML.
        TypeFacedTextView.applyTypeface(this);
    }
}

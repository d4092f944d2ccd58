/*
 * A text view that sets the regular sans-serif typeface at the end of every constructor. Instances
 * made in code and instances inflated from XML therefore show the same font, and this replaces any
 * typeface set by attributes or style.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Final, so constructors never call a subclass override.
     */
    public final void applyFont() {
        Typeface robotoLight = Typeface.create("sans-serif", Typeface.NORMAL);
        setTypeface(robotoLight);
    }
}

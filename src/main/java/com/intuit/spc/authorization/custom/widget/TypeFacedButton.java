package com.intuit.spc.authorization.custom.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button of the sign-in screens.
 */
public class TypeFacedButton extends AppCompatButton {
    public TypeFacedButton(Context context) {
        super(context);
    }

    public TypeFacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeFacedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

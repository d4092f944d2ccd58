package com.intuit.spc.authorization.custom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The input field of the sign-in screens. Tells its {@link OnFocusOutTextChangedListener} when focus leaves it
 * holding text (with whether the text changed while it had focus).
 */
public class TypeFacedEditText extends TextInputEditText {

    public interface OnFocusOutTextChangedListener {
        void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged);
    }

    private OnFocusOutTextChangedListener onFocusOutTextChangedListener;
    private String textOnFocus = "";

    public TypeFacedEditText(Context context) {
        super(context);
    }

    public TypeFacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeFacedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFocusOutTextChangedListener(OnFocusOutTextChangedListener listener) {
        onFocusOutTextChangedListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        String text = getText() == null ? "" : getText().toString();
        if (focused) {
            textOnFocus = text;
        } else if (onFocusOutTextChangedListener != null && !TextUtils.isEmpty(text)) {
            onFocusOutTextChangedListener.onFocusOutTextChanged(this, text, !text.equals(textOnFocus));
        }
    }
}

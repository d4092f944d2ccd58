/*
 * Static helpers for views; the class cannot be instantiated.
 */
package com.intuit.spc.authorization.ui.common;

import android.widget.EditText;

public final class UiUtil {
    private UiUtil() {
    }

    /**
     * Whitespace-only text counts as empty, and a null EditText gives false.
     */
    public static boolean editTextHasText(EditText editText) {
        return editText != null && editText.getText() != null && editText.getText().toString().trim().length() > 0;
    }
}

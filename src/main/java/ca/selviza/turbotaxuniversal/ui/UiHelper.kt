/*
 * Gives a view input focus and then asks the input method service to show the soft keyboard for
 * it; a null view is ignored.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiHelper {

    /**
     * Request input focus and show soft keyboard
     */
    fun requestKeyboard(inputView: View?) {
        if (inputView == null) {
            return
        }

        inputView.run {
            requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
                showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}

package ca.selviza.turbotaxuniversal.onboarding.vh

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton

/**
 * Abstract class for text input (EditText) watchers in Boarding pages.
 * @param root - root View of Onboarding Page containing the EditText
 */
abstract class OnBoardingInputWatcher(root: View) : TextWatcher {

    /**
     * Both views are optional; a page without them still validates and saves input.
     */
    private val errorView: View? = root.findViewById<View?>(R.id.error_input)
    private val nextButton: View? = root.findViewById<TTUButton?>(R.id.button_next)

    /**
     * Input is saved only when validate passes, and the next button follows the result.
     */
    final override fun afterTextChanged(s: Editable?) {
        if (validate(s?.toString())) {
            nextButton?.isEnabled = true
            errorView?.visibility = View.GONE
            updateData(s?.toString() ?: "")
        } else {
            nextButton?.isEnabled = false
            // Empty input disables next but shows no error, so a cleared field is not flagged as
            // wrong.
            if (s?.toString().isNullOrEmpty()) errorView?.visibility = View.GONE else errorView?.visibility = View.VISIBLE
        }
    }

    /**
     * Unused; final so subclasses act only through validate and updateData.
     */
    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Input text was validated successfully and can be updated
     * @param input - validated text to be updated
     */
    abstract fun updateData(input: String)

    /**
     * Validate input text
     * @param input - text received to validate
     * @return true - if validation done successfully and should be saved, otherwise false.
     */
    abstract fun validate(input: String?): Boolean
}

package com.intuit.spc.authorization.ui.common.view.validatededittext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.intuit.spc.authorization.R

class EditTextValidator(
    private val editText: EditText,
    private val errorContainerView: View,
    private val errorTextView: TextView,
    private val validator: (String) -> ValidationResult
) {
    /**
     * Whether or not the input is required and validated
     */
    var isRequired = true

    /**
     * Represents whether or not the EditText passed initially to this ValidatedEditText
     * is currently valid
     */
    val isValid: Boolean get() = lastValidationResult is ValidationResult.Passed

    /**
     * The result of validating this input on the last occurrence of the validate() method being called
     */
    private var lastValidationResult: ValidationResult? = null

    /**
     * Called after every text change with the new validity.
     */
    var actionAfterValidation: ((Boolean) -> Unit?)? = null

    init {
        // Ensures the corresponding error message View is gone (until we throw an error)
        hideErrorMessage()

        // Sets the text change listener for the EditText to perform validation
        editText.addTextChangedListener(object : TextWatcher {
            // Validation runs on every edit, but errors only show when the field lacks focus, so
            // typing never brings up a failure message.
            override fun afterTextChanged(s: Editable?) {
                // Run the validator on each text change to provide immediate feedback to user
                validate()
                // Runs after validate(), so isValid already holds this edit's result.
                actionAfterValidation?.invoke(isValid)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    /**
     * Validates the input, showing errors only when the EditText doesn't have focus
     */
    fun validate() = validate(!editText.hasFocus())

    /**
     * Runs the input validator on the text entered into the EditText,
     * updating the View as per the validation result.
     */
    private fun validate(shouldShowErrors: Boolean) {
        val text = editText.text.toString()
        // An optional field that is blank passes without calling the validator, and it gets no
        // icon.
        val isSkipped = !isRequired && text.isBlank()
        val result: ValidationResult = if (isSkipped) {
            ValidationResult.Passed
        } else {
            validator(text)
        }

        // isValid reads this value, so it is null, and therefore invalid, until the first
        // validation.
        lastValidationResult = result

        when(result) {
            is ValidationResult.Passed -> {
                // Hide any existing error message if there is one
                hideErrorMessage()

                // A blank input that isn't required gets no icon; otherwise show a checkmark
                if (isSkipped) {
                    setValidationIconDrawable(0)
                } else {
                    setValidationIconDrawable(R.drawable.icon_correct)
                }
            }
            is ValidationResult.Failed -> {
                // We want to show an error message only if errors should be currently shown
                // (e.g. the user isn't currently entering text into the EditText associated
                // with this ValidatedEditText when its input is being validated)
                if (shouldShowErrors) {
                    showErrorMessage(result.message)
                    setValidationIconDrawable(R.drawable.icon_error)
                } else {
                    // While the field has focus a failure shows no message and no icon, but
                    // isValid is still false.
                    hideErrorMessage()
                    setValidationIconDrawable(0)
                }
            }
        }
    }

    /**
     * Hide the error message View in the View hierarchy for the provided EditText
     */
    private fun hideErrorMessage() {
        errorContainerView.visibility = View.GONE
        // The error state clears the background (see showErrorMessage), so it is restored here.
        editText.setBackgroundResource(R.drawable.edit_text_style)
    }

    /**
     * Displays an error message View with the provided message in the View hierarchy for the provided EditText
     */
    private fun showErrorMessage(message: String) {
        errorContainerView.visibility = View.VISIBLE
        errorTextView.text = message
        editText.setBackgroundResource(0)
    }

    /**
     * Sets the EditText's drawableEnd
     */
    private fun setValidationIconDrawable(iconDrawableRes: Int) =
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconDrawableRes, 0)
}

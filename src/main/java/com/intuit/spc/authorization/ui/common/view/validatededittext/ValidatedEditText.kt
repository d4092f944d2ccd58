/*
 * Builds a vertical form field from three views made in code: a label, a TypeFacedEditText and an
 * error line. Checking is delegated to an EditTextValidator built around the edit text and the
 * error view. Callers set the label, the required flag, listeners and the validator, then call
 * validate or read isValid. afterValidation only stores a callback in that validator.
 */
package com.intuit.spc.authorization.ui.common.view.validatededittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText

/**
 * A labelled input with an error line under it, checked by [validator] through [EditTextValidator].
 */
class ValidatedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val labelTextView = TextView(context)
    private val editText = TypeFacedEditText(context)
    private val errorTextView = TextView(context)

    /**
     * By default every text passes.
     */
    var validator: (String) -> ValidationResult = { ValidationResult.Passed }

    var focusOutTextChangedListener: ((String, Boolean) -> Unit)? = null
        set(value) {
            // A null listener clears the edit text's focus-out listener. Any other listener is
            // wrapped so that it receives the text as a String together with the changed flag.
            field = value
            editText.setOnFocusOutTextChangedListener(
                value?.let { listener -> TypeFacedEditText.OnFocusOutTextChangedListener { _, text, hasChanged -> listener(text.toString(), hasChanged) } }
            )
        }

    private val editTextValidator: EditTextValidator

    init {
        orientation = VERTICAL
        addView(labelTextView)
        addView(editText)
        addView(errorTextView)
        // The lambda looks up validator at each check instead of capturing its value here, so a
        // validator assigned after construction is the one used.
        editTextValidator = EditTextValidator(editText, errorTextView, errorTextView) { validator(it) }
    }

    var label: String
        get() = labelTextView.text.toString()
        set(value) {
            labelTextView.text = value
        }

    var required: Boolean
        get() = editTextValidator.isRequired
        set(value) {
            editTextValidator.isRequired = value
        }

    val isValid: Boolean
        get() = editTextValidator.isValid

    val text: String
        get() = editText.text?.toString() ?: ""

    fun setText(text: String?) {
        editText.setText(text)
    }

    fun validate() = editTextValidator.validate()

    fun afterValidation(action: (Boolean) -> Unit) {
        editTextValidator.actionAfterValidation = action
    }

    fun addTextChangedListener(listener: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            // A null Editable is passed on as "". Only after-change events reach the listener.
            override fun afterTextChanged(s: Editable?) = listener(s?.toString() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The edit text is a separate child view, so disabling only the layout would leave it
        // accepting input.
        editText.isEnabled = enabled
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // A hidden or gone field gives up focus rather than keeping it while out of sight.
        if (visibility != View.VISIBLE) editText.clearFocus()
    }
}

/*
 * Inflates a password field with its label and error row, colours the label by focus, caps input
 * at 32 characters, and reports edits and the keyboard Go action to an optional
 * PasswordInputDelegate. Each edit made while the field is shown hides any error and tells the
 * delegate whether the trimmed text is blank. showError swaps the lock icon for the error icon and
 * keeps the message visible until the next edit or hideError. The child views are looked up with
 * findViewById on every access, so they only resolve after init has inflated the layout.
 */
package com.intuit.spc.authorization.ui.common.view.passwordinput

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.util.CommonUtil


class PasswordInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
) {
    private var linkTextColor: Int = 0
    private var labelTextColor: Int = 0
    var passwordInputDelegate: PasswordInputDelegate? = null
    /**
     * Each access repeats the findViewById lookup and relies on the layout inflated in init having
     * a view with this id.
     */
    private val password_ET: com.intuit.spc.authorization.custom.widget.TypeFacedEditText get() = findViewById(R.id.password_ET)
    private val password_TV: android.widget.TextView get() = findViewById(R.id.password_TV)
    private val edit_text_error_layout_text_view: android.widget.TextView get() = findViewById(R.id.edit_text_error_layout_text_view)
    private val errorLayout: View get() = findViewById(R.id.errorLayout)

    init {
        // Must run first, because the colour setup, configurePasswordEditText and hideError all
        // reach the inflated children.
        inflate(context, R.layout.password_input_view, this)
        linkTextColor = ContextCompat.getColor(context, R.color.link_color)
        labelTextColor = ContextCompat.getColor(context, R.color.label_color)
        configurePasswordEditText()
        // Starts in the non-error state, with the error row gone and the lock icon as the field's
        // end drawable.
        hideError()
    }

    /**
     * Sets up the password EditText.
     */
    private fun configurePasswordEditText() {
        CommonUtil.setMaxLength(password_ET, 32)
        password_ET.setOnFocusChangeListener { _, focused ->
            password_TV.setTextColor(if (focused) linkTextColor else labelTextColor)
        }
        password_ET.setOnFocusOutTextChangedListener { _, _, _ -> }
        // Returns true only for the Go action when a delegate exists and accepts it; otherwise
        // false is returned, so the default editor action handling still runs.
        password_ET.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            passwordInputDelegate?.let { delegate ->
                if ((actionId == EditorInfo.IME_ACTION_GO)
                    && delegate.shouldHandleGoAction()
                ) {
                    delegate.handleGoAction()
                    handled = true
                }
            }

            handled
        }
        password_ET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Check if the password_ET view has been shown in the UI.
                if (password_ET.isShown) {
                    passwordDidChange()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Shows the error layout with the error message passed as parameter.
     */
    fun showError(message: String) {
        edit_text_error_layout_text_view.run {
            text = message
        }
        errorLayout.visibility = View.VISIBLE
        password_ET.run {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0)
        }
    }

    /**
     * Hides the error layout.
     */
    fun hideError() {
        errorLayout.visibility = View.GONE
        password_ET.run {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_in_lock_icon, 0)
        }
    }

    /**
     * Override to enable the contained password_ET.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // LinearLayout does not pass the enabled state to its children, so the field is set here
        // explicitly.
        password_ET.isEnabled = enabled
    }

    /**
     * A convenience getter to return a trimmed String value of the password_ET.
     */
    val passwordValue: String
        get() = password_ET.text!!.toString().trim { it <= ' ' }

    /**
     * The password_ET did change so we need to notify the delegate.
     */
    private fun passwordDidChange() {
        hideError()
        // Whitespace and control characters are trimmed, so text such as two spaces and a tab
        // counts as blank and reports true.
        var isBlank = false
        if (password_ET.text!!.toString().trim { it <= ' ' }.isEmpty()) {
            isBlank = true
        }
        passwordInputDelegate?.let {
            it.passwordDidChange(isBlank)
        }
    }

}

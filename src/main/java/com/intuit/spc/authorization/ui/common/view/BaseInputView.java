/*
 * Gives an input field a validation state, shown as an icon at the right end of its edit text and
 * as a message row inserted just below it. Subclasses supply the edit text through
 * getEditTextField. setEditTextFieldErrorRowDisplayState gets the row from
 * getEditTextFieldErrorRow, which creates it on first use, caches it in errorRow and inserts it
 * through addErrorRow. It then sets the row's text, background and visibility and passes the icon
 * choice to applyCheckmarkToTextField. A static helper styles any other edit text by icon and text
 * color, without a message row.
 */
package com.intuit.spc.authorization.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;

public abstract class BaseInputView extends LinearLayout {

    /**
     * Reusable View that shows the error below the EditText
     */
    LinearLayout errorRow;

    public BaseInputView(Context context) {
        this(context, null);
    }

    public BaseInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must return the edit text this view decorates; its parent must be a LinearLayout, since
     * addErrorRow casts it to one.
     */
    protected abstract TypeFacedEditText getEditTextField();

    /**
     * Subclasses can override this hook; it is used only for the ERROR icon in
     * applyCheckmarkToTextField, while the static helper always uses the default error icon.
     */
    protected int errorIconResId() {
        return R.drawable.icon_error_with_arrow;
    }

    /**
     * Sets the display state of the edit text field error row based on a
     * {@link BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState}
     * @param editTextFieldErrorDisplayState the state to set the edit text field error row to
     * @param message an optional message to display in the edit text field.  We only apply WARNING and ERROR types
     */
    public void setEditTextFieldErrorRowDisplayState(
            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState editTextFieldErrorDisplayState, int
                                                             ... message) {
        // Fetching the row first creates and inserts it, hidden, on first use, so every state
        // below works on a row that is already attached.
        View errorRow = getEditTextFieldErrorRow();
        switch (editTextFieldErrorDisplayState) {
            // ERROR and WARNING read message[0], so callers must pass at least one string resource
            // id for these states; any extra ids are ignored.
            case ERROR:
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR);
                TypeFacedTextView error = (TypeFacedTextView) errorRow.findViewById(R.id.edit_text_error_layout_text_view);
                error.setText(message[0]);
                error.setBackground(ContextCompat.getDrawable(getContext().getApplicationContext(),
                        R.drawable.validated_edit_text_error_background));
                errorRow.setVisibility(VISIBLE);
                break;
            case PASSED:
                errorRow.setVisibility(GONE);
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
                break;
            case WARNING:
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING);
                TypeFacedTextView warning = (TypeFacedTextView) errorRow.findViewById(R.id.edit_text_error_layout_text_view);
                warning.setText(message[0]);
                warning.setBackground(ContextCompat.getDrawable(getContext().getApplicationContext(),
                        R.drawable.validated_edit_text_warning_background));
                errorRow.setVisibility(VISIBLE);
                break;
            case DEFAULT:
            default:
                errorRow.setVisibility(GONE);
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT);
        }
    }

    private void applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState
                                                   editTextFieldErrorDisplayState) {
        TypeFacedEditText editTextField = getEditTextField();
        switch (editTextFieldErrorDisplayState) {
            case ERROR:
                // The four arguments are the left, top, right and bottom drawables, and 0 means
                // none, so only a right-end icon is ever shown.
                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, errorIconResId(), 0);
                break;
            case PASSED:
                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_correct, 0);
                break;
            case WARNING:
                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning_with_arrow, 0);
                break;
            case DEFAULT:
            default:
                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Static so it can style any edit text; unlike the instance methods it also sets the text
     * color and never touches an error row.
     */
    public static void applyCheckMarkToNonPasswordField(TypeFacedEditText editText,
                                                        BaseAuthorizationClientActivityFragment
                                                                .EditTextFieldErrorDisplayState displayState,
                                                        @ColorInt int defaultTextColor, @ColorInt int errorTextColor) {
        switch (displayState) {
            case ERROR:
                // While the field has focus, the error is hidden (no icon and the default color),
                // so error styling appears only once focus leaves the field.
                if (editText.hasFocus()) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    editText.setTextColor(defaultTextColor);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error_with_arrow, 0);
                    editText.setTextColor(errorTextColor);
                }
                break;
            case PASSED:
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_correct, 0);
                editText.setTextColor(defaultTextColor);
                break;
            case WARNING:
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning_with_arrow, 0);
                editText.setTextColor(defaultTextColor);
                break;
            case DEFAULT:
            default:
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                editText.setTextColor(defaultTextColor);
                break;
        }
    }

    /**
     * Utility for getting the error view that is ubiquitous to this screen and always needs to be added.  Keeps a handle to the
     * error view if one exists.
     * @param errorRowLayout an optional different layout than R.layout.sign_up_error_layout
     * @return the error row view
     */
    protected View getEditTextFieldErrorRow(Integer ... errorRowLayout) {
        // A cached row is reused unless a layout is passed; passing one always inflates a new row
        // and inserts it, so two calls with a layout add two rows below the field.
        if (errorRow == null || errorRowLayout.length != 0) {
            if (errorRowLayout.length > 0) {
                // Inflating with a null root returns the layout's own root view, which must be a
                // LinearLayout for this cast.
                errorRow = (LinearLayout) inflate(getContext(), errorRowLayout[0], null);
            } else {
                errorRow = (LinearLayout)inflate(getContext(), R.layout.sign_up_error_layout, null);
            }

            addErrorRow(errorRow);
            // New rows start hidden; only the ERROR and WARNING states make them visible.
            errorRow.setVisibility(GONE);
        }
        return errorRow;
    }

    /**
     * Add the error row view object into this custom view.
     *
     * @param errorRow - the view to add to this base input view object
     */
    protected void addErrorRow(LinearLayout errorRow) {
        LinearLayout parentContainer = (LinearLayout) getEditTextField().getParent();
        // The edit text's index plus one places the row right after it; for example, with the edit
        // text at child 2, the row becomes child 3 and later children shift down.
        parentContainer.addView(errorRow, parentContainer.indexOfChild(getEditTextField()) + 1);
    }

}

/*
 * Builds a password-creation form with a password field, a live checklist of rules and an optional
 * confirm field that must match the password. Each edit to either field updates the flags
 * validPassword and validConfirmPassword. It also redraws the rule list and the lock icon, shows
 * or hides error rows, and reports the combined result through the delegate's onPasswordChanged.
 * Validation reads the user id from the delegate without a null check, so the delegate has to be
 * set before either field gets text or focus. After setHiddenConfirmPassword(true), only the
 * password flag counts and validation stops showing or hiding the confirm section. Focus changes
 * set label colors, show or hide the checklist, and send masked focus-out metrics events.
 */
package com.intuit.spc.authorization.ui.common.view.createpassword;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.textfield.TextInputLayout;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator;
import com.intuit.spc.authorization.handshake.internal.validators.rules.BaseValidationRule;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.common.UiUtil;
import com.intuit.spc.authorization.ui.common.view.BaseInputView;

import java.util.HashMap;

/**
 * Holds the inflated form as its own child views. Its state lives in the flags below and in the
 * delegate, which hears of every change in the combined validity.
 */
public class CreatePasswordView extends LinearLayout {

    /**
     * Supplies the user id and email flag used by every rule check, and receives validity changes
     * and GO actions. It is dereferenced without null checks.
     */
    private CreatePasswordDelegate delegate;
    private LinearLayout passwordRulesLayout;
    private LinearLayout passwordRulesTextViewLayout;
    private LinearLayout confirmPasswordLayout;
    private TypeFacedEditText passwordEditText;
    private TypeFacedEditText confirmPasswordEditText;
    private TextInputLayout passwordEditLayout;
    /**
     * Created once in initPasswordRulesLayout. Its rule list is walked on every refresh to rebuild
     * the checklist, so the listeners need it to exist first.
     */
    private PasswordValidator passwordValidator;

    /**
     * These three identifiers go with every masked focus-out metrics event. They stay null until
     * their setters are called.
     */
    private String userIdPseudonym;
    private String offeringId;
    private String screenId;

    /**
     * True only when the latest password text passed the validator and every Basic and Extended
     * rule in refreshPasswordStatus. Empty text resets it to false.
     */
    private boolean validPassword = false;
    /**
     * True only when the trimmed confirm text equals the non-empty password text.
     */
    private boolean validConfirmPassword = false;
    /**
     * When true, isValid ignores the confirm flag and the password field handles the GO action
     * itself.
     */
    private boolean isHiddenConfirmPassword = false;
    /**
     * Stays zero until the first refreshPasswordStatus call reads it from resources.
     */
    private int helperTextSize;
    /**
     * Pixel gaps between a rule's icon and its text. Only the inactive style uses the wider one.
     */
    private final int drawablePadding = 30;
    private final int drawablePaddingWide = 42;
    /**
     * The four colors are resolved in init and stay zero until then.
     */
    private int linkTextColor = 0;
    private int labelTextColor = 0;
    private int inputTextColor = 0;
    private int errorTextColor = 0;

    /**
     * Holds one error row per field, created and inserted next to the field the first time its
     * error state is set.
     */
    private final HashMap<TypeFacedEditText, LinearLayout> editTextFieldErrorRows = new HashMap<TypeFacedEditText, LinearLayout>();

    private TextView passwordTextView;
    private TextView confirmPasswordTextView;
    /**
     * Come from XML attributes and are null when the attribute is absent.
     */
    private String passwordLabel;
    private String confirmPasswordLabel;

    public CreatePasswordView(Context context) {
        this(context, null);
    }

    public CreatePasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the optional labels before init because init applies them. The typed array is recycled
     * even when reading throws.
     */
    public CreatePasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CreatePasswordView, 0, 0);

        try {
            passwordLabel = typedArray.getString(R.styleable.CreatePasswordView_password_label);
            confirmPasswordLabel = typedArray.getString(R.styleable.CreatePasswordView_confirm_password_label);
        } catch (Exception e) {
            //do nothing
        } finally {
            typedArray.recycle();
        }

        init(context);
    }

    public void setCreatePasswordDelegate(final CreatePasswordDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUserIdPseudonym(String userIdPseudonym){
        this.userIdPseudonym = userIdPseudonym;
    }

    public void setOfferingId(String offeringId){
        this.offeringId = offeringId;
    }

    public String getUserIdPseudonym() {
        return userIdPseudonym;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId){
        this.screenId = screenId;
    }

    /**
     * Returns the field text only while isValid holds and null otherwise, so a partly valid
     * password is never handed out.
     */
    public String getPassword() {
        return isValid() ? passwordEditText.getText().toString() : null;
    }

    /**
     * With the confirm field hidden, a valid password is enough. Otherwise both flags must hold.
     */
    public boolean isValid() {
        if (isHiddenConfirmPassword) {
            return validPassword;
        }
        return validPassword && validConfirmPassword;
    }

    /**
     * Runs the same path as a text edit, with all its side effects: confirm recheck, checklist
     * redraw and delegate callbacks.
     */
    public void validate() {
        validatePassword(passwordEditText.getText().toString());
    }

    /**
     * Views are looked up first, then colors and labels are applied. The validator is built before
     * the listeners that call it are attached.
     */
    private void init(Context context) {
        inflate(context, R.layout.create_password_view, this);
        passwordRulesLayout = (LinearLayout) findViewById(R.id.password_rules_Layout);
        passwordRulesTextViewLayout = (LinearLayout) findViewById(R.id.password_rules_TV_Layout);
        confirmPasswordLayout = (LinearLayout) findViewById(R.id.confirmPassword_Layout);

        passwordTextView = (TextView) findViewById(R.id.password_TV);
        passwordEditText = (TypeFacedEditText) findViewById(R.id.password_edit_text);
        confirmPasswordTextView = (TextView)findViewById(R.id.confirmPassword_TV);
        confirmPasswordEditText = (TypeFacedEditText) findViewById(R.id.confirm_password_edit_text);

        errorTextColor = ContextCompat.getColor(getContext(), R.color.password_error);
        inputTextColor = ContextCompat.getColor(getContext(), R.color.input_color);
        linkTextColor = ContextCompat.getColor(getContext(), R.color.link_color);
        labelTextColor = ContextCompat.getColor(getContext(), R.color.label_color);
        int helperTextColor = ContextCompat.getColor(getContext(), R.color.helper_color);

        passwordTextView.setTextColor(labelTextColor);
        passwordEditText.setTextColor(inputTextColor);
        passwordEditText.setHintTextColor(helperTextColor);

        confirmPasswordTextView.setTextColor(labelTextColor);
        confirmPasswordEditText.setTextColor(inputTextColor);
        confirmPasswordEditText.setHintTextColor(helperTextColor);
        passwordEditLayout = (TextInputLayout) findViewById(R.id.password_edit_layout);

        // A custom label replaces the layout's text only when it is non-empty. Otherwise the text
        // from the layout stays.
        if (passwordLabel != null && passwordLabel.length() > 0) {
            passwordTextView.setText(passwordLabel);
        }
        if (confirmPasswordLabel != null && confirmPasswordLabel.length() > 0) {
            confirmPasswordTextView.setText(confirmPasswordLabel);
        }

        initPasswordRulesLayout();
        configurePasswordEditText();
        configureConfirmPasswordEditText();
    }

    /**
     * Gives the password field the password-visibility toggle icon when the confirm field is
     * hidden, and no end icon otherwise. Only the true case installs a GO listener on the password
     * field.
     */
    public void setHiddenConfirmPassword(boolean isHiddenConfirmPassword) {
        this.isHiddenConfirmPassword = isHiddenConfirmPassword;
        passwordEditLayout.setEndIconMode(isHiddenConfirmPassword ? TextInputLayout.END_ICON_PASSWORD_TOGGLE : TextInputLayout.END_ICON_NONE);
        if (this.isHiddenConfirmPassword) {
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only a GO action is consumed, and only while the form is valid. Returning
                    // false leaves every other action, and a GO on an invalid form, to default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        if (isValid()) {
                            delegate.handleCreatePasswordEditorAction();
                            handled = true;
                        }
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Builds the first checklist before any text is typed, listing every Basic rule in the
     * inactive style. Extended rules show up only later in refreshPasswordStatus, and only when
     * they fail.
     */
    private void initPasswordRulesLayout() {
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_inactive, 0);

        passwordValidator = new PasswordValidator(getContext());
        // Display only base validations when view displayed in initial state
        for (BaseValidationRule rule : passwordValidator.getValidationRules()) {
            // A rule with no type is skipped here and in every later refresh.
            if (rule.getRuleType() != null) {
                if (rule.getRuleType().equals(BaseValidationRule.ValidationRuleType.Basic)) {
                    TextView tv = new TextView(getContext());
                    tv.setText(rule.getRuleMessage());
                    tv.setTextSize(helperTextSize);
                    toInactiveStyleForPasswordRule(tv);
                    passwordRulesTextViewLayout.addView(tv);
                }
            }
        }
    }

    /**
     * Wires the password field's focus behavior, masked focus-out metrics and per-edit validation.
     */
    private void configurePasswordEditText() {
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(passwordEditText, new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus change redraws the checklist and lock for the current text. The lock
                // therefore moves between its progress and error looks as focus enters and leaves.
                refreshPasswordStatus(passwordEditText.getText().toString());
                if( hasFocus) {
                    passwordTextView.setTextColor(linkTextColor);
                    // The hint is cleared on focus and is not restored when focus leaves.
                    passwordEditText.setHint(null);
                    passwordTextView.setVisibility(VISIBLE);
                    passwordRulesLayout.setVisibility(VISIBLE);
                } else {
                    passwordTextView.setTextColor(labelTextColor);
                    passwordRulesLayout.setVisibility(GONE);
                    // Leaving the password field rechecks the confirm field against the possibly
                    // changed password. The mismatch error row appears only when the confirm field
                    // has text.
                    validateConfirmPassword(confirmPasswordEditText.getText().toString());
                    if (UiUtil.editTextHasText(confirmPasswordEditText)) {
                        if(!validConfirmPassword) {
                            setEditTextFieldErrorRowDisplayState(confirmPasswordEditText,
                                    BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR,
                                    R.string.invalid_confirm_password);
                        }
                    }
                }
            }
        });


        passwordEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener(){

            @Override
            public void onFocusOutTextChanged(EditText view, CharSequence s, boolean hasChanged) {

                // Only the masked value is sent, so the event carries the length but not the
                // characters.
                MetricsEventBroadcaster.broadcastMetricsFieldEvent(screenId,"Password",maskFieldValue(s),"dom","focusout", offeringId, userIdPseudonym);
            }
        } );
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = s.toString();
                // Every edit runs full validation, which ends with a delegate callback.
                validatePassword(newPassword);
            }
        });
    }

    /**
     * Wires the confirm field the same way and adds its own GO handling.
     */
    private void configureConfirmPasswordEditText() {
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(confirmPasswordEditText, new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus) {
                    confirmPasswordTextView.setTextColor(linkTextColor);
                    confirmPasswordEditText.setHint(null);
                    confirmPasswordTextView.setVisibility(VISIBLE);
                } else {
                    confirmPasswordTextView.setTextColor(labelTextColor);
                    // Leaving the field is when a mismatch error becomes visible, because the
                    // error row is kept hidden while the field has focus.
                    onConfirmPasswordFocusOut();
                }
            }
        });

        confirmPasswordEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener(){

            @Override
            public void onFocusOutTextChanged(EditText view, CharSequence s, boolean hasChanged) {

                MetricsEventBroadcaster.broadcastMetricsFieldEvent(screenId,"Confirm Password",maskFieldValue(s),"dom","focusout", offeringId, userIdPseudonym);
            }
        } );

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes the confirm state. A field that has been cleared falls back
                // to the stored text, which is also empty, so the flag is cleared.
                refreshConfirmPasswordStatus(s.toString());
            }
        });

        // Same rule as the hidden-confirm listener: GO is consumed only while isValid holds.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (isValid()) {
                        delegate.handleCreatePasswordEditorAction();
                        handled = true;
                    }
                }
                return handled;
            }

        });
    }

    /**
     * Null or empty text is invalid without asking the validator. Otherwise the validator decides,
     * and refreshPasswordStatus may still clear the flag. For example, typing a passing password
     * shows the confirm section and, if that section already holds text, rechecks it against the
     * new password.
     */
    private void validatePassword(String newPassword) {

        PasswordValidator.ValidationContext validationContext;
        if (newPassword == null || newPassword.length() == 0) {
            validPassword = false;
        } else {
            validationContext = new PasswordValidator.ValidationContext(newPassword, delegate.getUserId(),delegate.getUserId(), delegate.isEmailUserId());
            validPassword = passwordValidator.isValid(validationContext);
        }

        // The confirm section is shown or hidden only while it is in use. With it hidden, this
        // whole block is skipped.
        if (!isHiddenConfirmPassword){
            if (validPassword) {
                confirmPasswordLayout.setVisibility(VISIBLE);
                String confirmPassword = confirmPasswordEditText.getText().toString();
                if (UiUtil.editTextHasText(confirmPasswordEditText)) {
                    validateConfirmPassword(confirmPassword);
                }
            } else {
                confirmPasswordLayout.setVisibility(GONE);
            }
            // Passing null makes refreshConfirmPasswordStatus read the confirm field itself, so
            // its icon follows the new password even when nothing was typed there.
            refreshConfirmPasswordStatus(null);
        }

        // The rule redraw runs last and can only lower validPassword, so the delegate gets the
        // final value.
        refreshPasswordStatus(newPassword);
        delegate.onPasswordChanged(isValid());
    }

    /**
     * Sets the confirm field's icon and error row from a candidate value. Callers pass either the
     * edited text or null.
     */
    private void refreshConfirmPasswordStatus(String newConfirmPassword) {

        // Blank input counts as absent, so the stored field text is used instead. If that is also
        // empty, nothing is shown and the confirm flag is cleared.
        if (newConfirmPassword == null || newConfirmPassword.trim().length() <= 0) {
            newConfirmPassword = confirmPasswordEditText.getText().toString().trim();
        }

        // A match shows the passed checkmark. A mismatch shows the error icon and the mismatch
        // message, which stays hidden while the field has focus.
        if (newConfirmPassword.length() > 0) {
            validateConfirmPassword(newConfirmPassword);

            if (validConfirmPassword) {
                applyCheckmarkToTextField(confirmPasswordEditText,
                        BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
            } else {
                applyCheckmarkToTextField(confirmPasswordEditText,
                        BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR);
                setEditTextFieldErrorRowDisplayState(confirmPasswordEditText,
                        BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR,
                        R.string.invalid_confirm_password);
            }
        } else {
            // validateConfirmPassword is not reached on this path, so the flag is cleared here and
            // the delegate is told directly.
            validConfirmPassword = false;
            delegate.onPasswordChanged(isValid());
        }
    }

    /**
     * Compares the password text with the trimmed confirm text, and only the confirm side is
     * trimmed. For example, password abc1 and confirm " abc1 " match. A password ending in a space
     * never matches, because trimming drops that space from the confirm text. An empty password
     * never matches.
     */
    private void validateConfirmPassword(String newConfirmPassword) {
        String password = passwordEditText.getText().toString();
        if (TextUtils.equals(password, newConfirmPassword != null ? newConfirmPassword.trim() : newConfirmPassword) && password.length() > 0) {
            validConfirmPassword = true;
            // A match also hides the field's error row. A mismatch leaves the row as it was, and
            // callers decide whether to show the error.
            setEditTextFieldErrorRowDisplayState(confirmPasswordEditText,
                    BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
        } else {
            validConfirmPassword = false;
        }
        // Reports to the delegate on every call, match or not.
        delegate.onPasswordChanged(isValid());
    }

    /**
     * When focus leaves the confirm field, a match shows the checkmark. An empty or mismatched
     * value shows the mismatch error, which is now visible because focus has gone.
     */
    private void onConfirmPasswordFocusOut() {
        if (confirmPasswordEditText.getText() != null) {
            validateConfirmPassword(confirmPasswordEditText.getText().toString());
        }
        if (validConfirmPassword) {
            applyCheckmarkToTextField(confirmPasswordEditText, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
        } else {
            setEditTextFieldErrorRowDisplayState(confirmPasswordEditText,
                    BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_password);
        }
    }

    /**
     * Sets a field's icon and error row together. For ERROR and WARNING, the first varargs value
     * is the message string resource and must be passed, while PASSED and DEFAULT ignore it. The
     * row stays hidden while the field has focus and is shown once focus leaves.
     */
    private void setEditTextFieldErrorRowDisplayState(final TypeFacedEditText forField,
                                                      final BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState displayState,
                                                      final int... layoutParams) {

        final LinearLayout editTextFieldErrorRow = getEditTextFieldErrorRow(forField);

        switch (displayState) {
            case PASSED:
                editTextFieldErrorRow.setVisibility(GONE);
                applyCheckmarkToTextField(forField,
                        BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
                break;
            case ERROR:
                applyCheckmarkToTextField(forField, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR);
                final TypeFacedTextView messageErrorTextView = (TypeFacedTextView) editTextFieldErrorRow.findViewById(R.id.edit_text_error_layout_text_view);
                messageErrorTextView.setText(layoutParams[0]);
                messageErrorTextView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.edit_text_error_layout_background_color));
                if (forField.hasFocus()) {
                    editTextFieldErrorRow.setVisibility(GONE);
                } else {
                    editTextFieldErrorRow.setVisibility(VISIBLE);
                }
                break;
            case WARNING:
                applyCheckmarkToTextField(forField, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING);
                final TypeFacedTextView messageWarningTextView = (TypeFacedTextView) editTextFieldErrorRow.findViewById(R.id.edit_text_error_layout_text_view);
                messageWarningTextView.setText(layoutParams[0]);
                messageWarningTextView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.edit_text_warning_layout_background_color));
                if (forField.hasFocus()) {
                    editTextFieldErrorRow.setVisibility(GONE);
                } else {
                    editTextFieldErrorRow.setVisibility(VISIBLE);
                }

                break;
            case DEFAULT:
            default:
                editTextFieldErrorRow.setVisibility(GONE);
                applyCheckmarkToTextField(forField, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT);
                break;
        }
    }

    /**
     * Returns the cached row for the field and creates one on first use. Passing a layout id
     * always inflates a new row from that layout and replaces the map entry. Without an id, the
     * default error layout is used.
     */
    private LinearLayout getEditTextFieldErrorRow(final TypeFacedEditText forField, final Integer... layoutId){

        LinearLayout editTextFieldErrorRow = editTextFieldErrorRows.get(forField);

        if(editTextFieldErrorRow==null || layoutId.length!=0){

            if(layoutId.length>0) {

                editTextFieldErrorRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutId[0], null);
            }
            else {

                editTextFieldErrorRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.sign_up_error_layout, null);
            }

            // Stored before insertion, so later calls for the same field reuse this row instead of
            // adding another.
            editTextFieldErrorRows.put(forField, editTextFieldErrorRow);

            // Walk up to the nearest LinearLayout ancestor, counting the levels climbed
            ViewParent parent = forField.getParent();
            // The loop expects some ancestor to be a LinearLayout. viewIndex counts the levels
            // climbed, starting at 1 for the direct parent.
            int viewIndex = 1;
            while(!(parent instanceof LinearLayout)){

                parent = parent.getParent();
                viewIndex++;
            }

            final LinearLayout parentAsLinearLayout = (LinearLayout) parent;
            final int layoutIndex = parentAsLinearLayout.indexOfChild(forField);
            // If the field is child 2 of a LinearLayout parent, the row goes at 2 + 1 = 3, right
            // after the field. If the LinearLayout is two levels up, the field is not its direct
            // child, so indexOfChild gives -1 and the row goes at -1 + 2 = 1.
            parentAsLinearLayout.addView(editTextFieldErrorRow, layoutIndex + viewIndex);

            // A new row starts hidden until a display state shows it.
            editTextFieldErrorRow.setVisibility(GONE);
        }
        return editTextFieldErrorRow;
    }

    /**
     * Rebuilds the checklist from scratch for the given text, then sets the lock icon from the
     * final validPassword.
     */
    private void refreshPasswordStatus(String password) {

        if (passwordRulesTextViewLayout.getChildCount() > 0) {
            passwordRulesTextViewLayout.removeAllViews();
        }

        // Resolved lazily, so the first refresh fixes the size used by every later rule view.
        if (helperTextSize == 0) {
            helperTextSize = getResources().getInteger(R.integer.helper_text_size);
        }

        // Display all basic rules, then any extended rules that fail
        for (BaseValidationRule rule : passwordValidator.getValidationRules()) {
            if (rule.getRuleType() != null) {
                if (rule.getRuleType().equals(BaseValidationRule.ValidationRuleType.Basic)) {
                    TextView tv = new TextView(getContext());
                    tv.setText(rule.getRuleMessage());
                    tv.setTextSize(helperTextSize);
                    // A failing Basic rule is drawn inactive, not as an error. It still clears
                    // validPassword even if the validator accepted the text.
                    if (rule.isValid(new PasswordValidator.ValidationContext(password, delegate.getUserId(),
                            delegate.getUserId(), delegate.isEmailUserId()))) {
                        toSuccessStyleForPasswordRule(tv);
                    } else {
                        validPassword = false;
                        toInactiveStyleForPasswordRule(tv);
                    }
                    passwordRulesTextViewLayout.addView(tv);
                }
            }
        }

        // After all Basic rules, Extended rules are listed only while they fail, in the error
        // style. Passing Extended rules are not shown.
        for (BaseValidationRule rule : passwordValidator.getValidationRules()) {
            if (rule.getRuleType() != null) {
                if (rule.getRuleType().equals(BaseValidationRule.ValidationRuleType.Extended)) {
                    if (!rule.isValid(new PasswordValidator.ValidationContext(password, delegate.getUserId(),
                            delegate.getUserId(), delegate.isEmailUserId()))) {
                        validPassword = false;
                        TextView tv = new TextView(getContext());
                        tv.setText(rule.getRuleMessage());
                        tv.setTextSize(helperTextSize);
                        toErrorStyleForPasswordRule(tv);
                        passwordRulesTextViewLayout.addView(tv);
                    }
                }
            }
        }

        // update lock icon color in password textfield
        if(validPassword){
            applyCheckmarkToTextField(passwordEditText, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
        } else {
            applyCheckmarkToTextField(passwordEditText, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR);
        }
    }

    /**
     * Icon and color logic for the password field lives here, and every other field is handed to
     * BaseInputView. A null field is logged and rejected with IllegalArgumentException.
     */
    private void applyCheckmarkToTextField(TypeFacedEditText editTextField,
                                           BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState displayState) {

        if (editTextField == null) {

            Logger.getInstance().logError("editTextField must not be null");
            throw new IllegalArgumentException("editTextField must not be null");
        }

        if (editTextField == passwordEditText) {
            switch (displayState) {
                case PASSED:
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_success, 0);
                    // revert the text color
                    passwordEditText.setTextColor(inputTextColor);
                    break;
                case ERROR:
                    // ERROR on the password field has three looks. Empty text keeps the inactive
                    // lock. Focused text shows the progress lock in the normal input color.
                    // Unfocused text shows the error lock with the error text color.
                    if(TextUtils.equals(passwordEditText.getText().toString(),"")) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_inactive, 0);
                    }
                    else {
                        if(passwordEditText.isFocused())
                        {
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_progress, 0);
                            passwordEditText.setTextColor(inputTextColor);
                        }
                        else
                        {
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_error, 0);
                            passwordEditText.setTextColor(errorTextColor);
                        }
                    }

                    break;
                // WARNING and DEFAULT leave the password field's icon and color unchanged.
                case WARNING:

                    break;
                case DEFAULT:
                default:
                    break;
            }
        } else {
            BaseInputView.applyCheckMarkToNonPasswordField(editTextField, displayState, inputTextColor, errorTextColor);
        }
    }

    /**
     * Replaces each character with an asterisk and keeps the length, so "abc" becomes "***". Null
     * stays null.
     */
    private static CharSequence maskFieldValue(CharSequence value) {
        if (value == null) {
            return null;
        }
        StringBuilder masked = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    /**
     * The tag holds the drawable id, so a rule's current style can be read back from its view. The
     * two styles below do the same with their own icons and colors.
     */
    private void toSuccessStyleForPasswordRule(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_success, 0, 0, 0);
        tv.setCompoundDrawablePadding(drawablePadding);
        tv.setTag(R.drawable.check_success);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.password_success));
    }

    private void toErrorStyleForPasswordRule(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x_error, 0, 0, 0);
        tv.setCompoundDrawablePadding(drawablePadding);
        tv.setTag(R.drawable.x_error);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.password_error));
    }

    private void toInactiveStyleForPasswordRule(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.x_inactive, 0, 0, 0);
        tv.setCompoundDrawablePadding(drawablePaddingWide);
        tv.setTag(R.drawable.x_inactive);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.password_inactive));
    }
}

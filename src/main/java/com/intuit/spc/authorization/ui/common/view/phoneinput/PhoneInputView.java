package com.intuit.spc.authorization.ui.common.view.phoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.Country;
import com.intuit.spc.authorization.ui.CountryAdapter;
import com.intuit.spc.authorization.ui.common.view.BaseInputView;
import com.intuit.spc.authorization.util.CountryUtil;
import com.intuit.spc.authorization.util.PhoneInputUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom compound view with components that allow the user to input their phone number.
 * Consists of a sub-view containing a Label, a country selector, an editText, and message,
 * as well as a switch that controls whether the phone number should be verified.
 */
public class PhoneInputView extends BaseInputView {
    private static final List<String> DEFAULT_COUNTRIES = Arrays.asList("US", "CA", "FR", "GB", "AU", "BR", "ES");
    //For phone field customized error message can be set using this flag.
    private Integer customErrorMessageResId;

    //Used to store initially app-defined country list if provided, so that updateCountryList() can properly handle expanded country list.
    private List<String> appDefinedAllowedCountryIso2Codes = null;

    //Current list of countries.
    private List<Country> availableCountriesList = new ArrayList<>();

    //Main view inside the layout inflated from phone_layout.xml
    private ViewGroup mainView;

    private boolean isLabelShown = true;
    private boolean shouldShowLabel = true;
    private int linkTextColor = 0;
    private int labelTextColor = 0;

    private TypeFacedEditText phoneEditText;
    private TextView titleTextView;
    private TextView messagingRateTextView;

    // The currently selected country for which a phone number is to be validated.
    private Country selectedCountry;

    // If the current selectedCountry allows SMS messages.
    private boolean isSmsSupported = true;

    //Last formatted text written to the input field, used to skip handling of an unchanged text.
    private String previousEditTextContent = "";

    private boolean isValidPhone = false;

    // The current configuration view States.
    // Verification-related values.
    private boolean isVerificationAllowed = true;
    private boolean isVerificationRequired = true;
    private boolean isVerificationForced = false;

    // Set when the switch is changed programmatically rather than by the user.
    private boolean wasVerificationSwitchProgrammaticallyChanged = false;
    // Used to 'remember' the choice that the user made if they had toggled the switch.
    private boolean isUserVerificationChoice = true;

    // If the sign up phone number field is required.
    private boolean isPhoneNumberRequired = false;

    private Switch verificationSwitch;

    private Spinner countrySpinner;

    // The row that shows the error message when the phone number is invalid.
    private View errorLayoutView;

    private String offeringId;
    private String userIdPseudonym;
    private String screenId;

    // The delegate notified of phone input events.
    private PhoneInputDelegate delegate;

    //------ Constructors and Methods ------//
    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        View v = inflate(context, R.layout.phone_layout, this);

        mainView = v.findViewById(R.id.phoneMain);
        verificationSwitch = v.findViewById(R.id.verify_Switch);
        titleTextView = v.findViewById(R.id.phone_TV);
        phoneEditText = v.findViewById(R.id.phone_edit_text);
        messagingRateTextView = v.findViewById(R.id.phone_message);
        countrySpinner = v.findViewById(R.id.phone_country_spinner);

        errorLayoutView = v.findViewById(R.id.errorLayout);
        errorLayoutView.setVisibility(GONE);

        labelTextColor = ContextCompat.getColor(getContext().getApplicationContext(), R.color.label_color);
        linkTextColor = ContextCompat.getColor(getContext().getApplicationContext(), R.color.link_color);

        configureCountrySpinner();
        configurePhoneTextFields();
        configureVerificationSwitch();

    }

    /**
     * Only the inner field and spinner are toggled; the view's own enabled state is not changed
     * here.
     */
    @Override public void setEnabled(boolean enabled) {
        // When enabling or disabling the view, also enable/disable the editText field and country spinner.
        phoneEditText.setEnabled(enabled);
        countrySpinner.setEnabled(enabled);
    }

    /**
     * The switch listener sets isVerificationRequired to false, and because this call is not
     * marked programmatic, the user's remembered choice becomes off too.
     */
    public void uncheckVerificationSwitch() {
        verificationSwitch.setChecked(false);
        //calls listener that sets isVerificationRequired to false
    }

    public void setVerificationAllowed(final boolean isVerificationAllowed) {
        this.isVerificationAllowed = isVerificationAllowed;
        configureVerificationSwitch();
    }

    public void setVerificationForced(final boolean isVerificationForced) {
        this.isVerificationForced = isVerificationForced;
        configureVerificationSwitch();
    }

    public void setDelegate(PhoneInputDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRequired(final boolean isRequired) {
        this.isPhoneNumberRequired = isRequired;
    }

    /**
     * The list is rebuilt at once; a null or empty list falls back to the default countries.
     */
    public void setAppDefinedAllowedCountryIso2Codes(List<String> countryCodes) {
        appDefinedAllowedCountryIso2Codes = countryCodes;
        updateCountryAdapter(false);
    }

    public void setPhoneNumber(final String phoneNumber) {
        // A null number is written as an empty string, which then validates as valid only if the
        // field is optional.
        String oldPhoneNumber = (phoneNumber != null) ? phoneNumber : "";
        phoneEditText.setText(oldPhoneNumber);
        validate();
        updateErrorRowDisplayState();
        updateVerificationSwitchState();
    }

    public void setLabelShown(final boolean isShown) {
        isLabelShown = isShown;
        if (shouldShowLabel) {
            titleTextView.setVisibility(isLabelShown ? VISIBLE : GONE);
        }
    }

    public void setEditTextHint(final int hintTextResId) {
        phoneEditText.setHint(hintTextResId);
    }

    public void setEditTextHint(final CharSequence hintText) {
        phoneEditText.setHint(hintText);
    }

    /**
     * Sets the Offering ID associated with this view, or null if none. It is passed along with
     * the metrics events broadcast by this view.
     */
    public void setOfferingId(final String offeringId) {
        this.offeringId = offeringId;
    }

    /**
     * Sets the pseudonymized user ID associated with this view, or null if none. It is passed
     * along with the metrics events broadcast by this view.
     */
    public void setUserIdPseudonym(final String userIdPseudonym) {
        this.userIdPseudonym = userIdPseudonym;
    }


    /**
     * Sets the screen Id pertaining to this input view
     * @param screenId the screenId
     */
    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setMessagingRateTextResource(int resourceId) {
        messagingRateTextView.setText(resourceId);
    }

    public void setMessagingRateTextDisplayed(boolean shouldShow) {
        messagingRateTextView.setVisibility(shouldShow ? VISIBLE : GONE);
    }

    // Sets the country spinner to the specified country.
    public void selectCountry(Country country) {
        setSelectedCountry(country);
    }

    // Sets the country spinner to the specified phone-number-based country.
    public void selectCountryForInternationalPhoneNumber(String phoneNumber) {
        Country country = PhoneInputUtil.countryFromPhone(phoneNumber, availableCountriesList);
        if (country != null) {
            selectCountry(country);
        }
    }

    /**
     * Sets the flag without updating the error row or switch; the next validate overwrites it.
     */
    public void setPhoneValid (boolean validPhoneNumber) {
        this.isValidPhone = validPhoneNumber;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    // Getters pairing the setters above, so Kotlin callers can use property syntax.
    public PhoneInputDelegate getDelegate() {
        return delegate;
    }

    public boolean isRequired() {
        return isPhoneNumberRequired;
    }

    public boolean getRequired() {
        return isPhoneNumberRequired;
    }

    public boolean isMessagingRateTextDisplayed() {
        return messagingRateTextView.getVisibility() == VISIBLE;
    }

    public boolean getMessagingRateTextDisplayed() {
        return isMessagingRateTextDisplayed();
    }

    public boolean isVerificationAllowed() {
        return isVerificationAllowed;
    }

    public boolean getVerificationAllowed() {
        return isVerificationAllowed;
    }

    public boolean getVerificationForced() {
        return isVerificationForced;
    }

    public String getOfferingId() {
        return offeringId;
    }

    public String getUserIdPseudonym() {
        return userIdPseudonym;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    public boolean getPhoneValid() {
        return isValidPhone;
    }

    public boolean shouldVerifyPhone() {
        return isVerificationRequired || isVerificationForced;
    }

    public boolean isValid() {
        return isValidPhone;
    }

    public String getFormattedNationalNumber() {
        return phoneEditText.getText().toString();
    }

    public String getUnformattedNumberWithCountryCode() {
        String phoneNumber = getUnformattedNumber();
        // An empty national number yields an empty string, not a bare country code; otherwise the
        // result is the country code, a space, then the parsed number.
        return (phoneNumber == null || phoneNumber.isEmpty()) ? "" : selectedCountry.getCountryCode() + " " + phoneNumber;
    }

    public String getUnformattedNumber() {
        String formattedNationalNumber = getFormattedNationalNumber();
        // An empty field gives an empty string without consulting the selected country.
        return (formattedNationalNumber.isEmpty())
               ? ""
               : PhoneInputUtil.parseNationalPhoneNumberForCountry(formattedNationalNumber, selectedCountry);
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public EditText getEditText() {
        return this.phoneEditText;
    }

    public boolean doesSelectedCountrySupportSms() {
        return isSmsSupported;
    }

    public boolean isVerificationRequired() {
        return isVerificationRequired;
    }

    public boolean isVerificationForced() {
        return isVerificationForced;
    }

    //------ BaseInputView Method Overloads ------//
    @Override
    protected TypeFacedEditText getEditTextField() { return phoneEditText; }

    @Override
    protected void addErrorRow(LinearLayout tableLayout) {
        errorLayoutView.setVisibility(VISIBLE);
    }

    @Override
    protected View getEditTextFieldErrorRow(Integer... resourceId) {
        return errorLayoutView;
    }

    @Override
    protected int errorIconResId() {
        return R.drawable.icon_error;
    }

    /**
     * Validates the locally-stored phone input using libphonenumber to determine
     * if it is a valid phone number.
     */
    public void validate() {
        String phoneNumberString = this.getFormattedNationalNumber();
        // An empty field skips parsing; it counts as valid only when the number is optional.
        if (!phoneNumberString.isEmpty()) {
            try {
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance()
                                                          .parseAndKeepRawInput(phoneNumberString, selectedCountry.getIso2());
                isValidPhone = PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
            }
            catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // A parse failure always marks the number invalid rather than keeping the previous
                // result.
                isValidPhone = false;
            }
        }
        else {
            // Empty phone string is valid if it is optional.
            isValidPhone = !isPhoneNumberRequired;
        }

        updateErrorRowDisplayState();
        updateVerificationSwitchState();
    }

    //------ PRIVATE METHODS ------//

    //------ Phone Number Formatting ------//

    private void configurePhoneTextFields() {
        titleTextView.setTextColor(labelTextColor);
        messagingRateTextView.setTextColor(labelTextColor);

        InstrumentationCallbacks.setOnFocusChangeListenerCalled(phoneEditText, new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onPhoneFieldLoseFocus();
                }
                else {
                    onPhoneFieldGainFocus();
                }
            }
        });
        phoneEditText.setOnFocusOutTextChangedListener(new TypeFacedEditText.OnFocusOutTextChangedListener() {
            @Override
            public void onFocusOutTextChanged(EditText editText, CharSequence text, boolean hasChanged) {
                if (delegate != null) {
                    delegate.onPhoneFocusOut(text,hasChanged);
                }
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneFieldTextChanged(s);
            }
        });

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is passed on; without a delegate the event is left unhandled.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (delegate != null) {
                        handled = delegate.handlePhoneEditorAction(BaseAuthorizationClientActivityFragment.EditFieldType.PHONE);
                    }
                }
                return handled;
            }
        });
    }

    private void onPhoneFieldLoseFocus() {
        titleTextView.setTextColor(labelTextColor);
        validate();
    }

    /**
     * Gaining focus shows the label, if it is allowed, and clears the hint so it does not compete
     * with the label.
     */
    private void onPhoneFieldGainFocus() {
        titleTextView.setTextColor(linkTextColor);
        // Once the field has had focus, later setLabelShown calls take effect immediately.
        shouldShowLabel = true;
        if (isLabelShown) {
            titleTextView.setVisibility(VISIBLE);
        }
        phoneEditText.setHint(null);
    }

    private void onPhoneFieldTextChanged(Editable s) {
        // Guards against recursion: s.replace below fires this watcher again with the formatted
        // text, which then matches and returns early.
        if (s.toString().equals(previousEditTextContent)) {
            // This can happen when calling setText in the middle of editing if
            // the user forces the number to stay the same. This is possible
            // to do in the case of a number with a leading 0 when they pick a
            // non-zero beginning area code.
            return;
        }
        if (!s.toString().isEmpty()) {
            previousEditTextContent = PhoneInputUtil.formatPartialPhoneNumberForCountry(s.toString(), selectedCountry);
            // Replacing the Editable in place rewrites the field with the formatting for
            // selectedCountry, and the new text comes back through this watcher.
            s.replace(0, s.length(), previousEditTextContent);
        }
        else {
            previousEditTextContent = "";
        }
        validate();
        updateVerificationSwitchState();
        // the text has been replaced and validate() may show the error row changing view height,
        // now need to set selection to the end of the now-shortened text
        phoneEditText.setSelection(phoneEditText.length());

        Logger.getInstance().logInfo("calling delegate phoneNumberChanged: valid=" + isValidPhone + " country=" + selectedCountry.getName() + " number=" + s.toString());
        if (delegate != null) {
            delegate.phoneNumberChanged(isValidPhone, selectedCountry, s.toString());
        }
    }

    /**
     The state of the error row's display depends on
     - whether the current phone string is empty or not
     - whether the current phone string is valid
     - whether the current phone string is within a field that is currently focused
     */
    private void updateErrorRowDisplayState() {
        // An empty optional field shows no error. An invalid number only shows an error once the
        // field has lost focus, so typing is not interrupted.
        if (this.getFormattedNationalNumber().isEmpty() && !isPhoneNumberRequired) {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT);
        }
        else if (isValidPhone) {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
        }
        else if (phoneEditText.hasFocus()) {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT);
        }
        else {
            // A custom message, when set, takes precedence over both built-in messages.
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR,
                    (customErrorMessageResId != null)
                            ? customErrorMessageResId
                            : isPhoneNumberRequired
                                    ? R.string.invalid_phone_required
                                    : R.string.invalid_phone);
        }
    }

    //------ EditText Focus Handling ------//
    public void requestEditTextFocus() {
        phoneEditText.requestFocus();
    }

    public void clearEditTextFocus() {
        phoneEditText.clearFocus();
    }


    //------ Country Selection ------//

    private void configureCountrySpinner() {
        updateCountryAdapter(false);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCountrySelected((Country)countrySpinner.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onCountrySelected(Country country) {
        if (isShowMoreCountry(country)) {
            expandCountryList();
            // Reopens the dropdown so the user can pick from the expanded list in one step.
            countrySpinner.performClick();
        }
        else {
            isSmsSupported = PhoneInputUtil.isSmsSupportedForCountry(country);
            updateVerificationSwitchState();
            // Without SMS support the verification switch is hidden and unchecked by
            // updateVerificationSwitchState.
            if (!isSmsSupported) {
                Logger.getInstance().logInfo("SMS not supported for " + country.getName());
            }
        }
        // Read back from the spinner rather than taken from the argument, because the "Show More"
        // branch has just rebuilt the list and reset the selection.
        selectedCountry = (Country)countrySpinner.getSelectedItem();
        reformatPhoneEditText();

        if (!getFormattedNationalNumber().isEmpty()) {
            validate();
        }
        Logger.getInstance().logInfo("calling delegate phoneNumberChanged after country selection: valid=" + isValidPhone + " country=" + selectedCountry.getName() + " number=" + getFormattedNationalNumber());
        // With the "Show More" row picked, the argument differs from the spinner's selection, so
        // the owner hears about the country that is actually in force after the list expanded.
        if (delegate != null && selectedCountry != country) {
            // The delegate is notified only if the selected country differs from the picked one.
            delegate.phoneNumberChanged(isValidPhone, selectedCountry, getFormattedNationalNumber());
        }
    }

    private void reformatPhoneEditText() {
        previousEditTextContent = "";
        // Clearing previousEditTextContent first keeps the text watcher from skipping an unchanged
        // string, so the same digits get reformatted for the new country.
        phoneEditText.setText(phoneEditText.getText()); // set the existing text as the new text to reformat
    }

    // Returns the new country list so the owner of this view can change the UI accordingly (list position, for example),
    //   otherwise the selection could switch to the default country (renders the expand useless).
    public List<Country> expandCountryList() {
        updateCountryAdapter(true); // has the side effect of removing the "Show More" id, and updates spinner list

        // Re-selects the current country in the rebuilt adapter; otherwise the spinner would fall
        // back to index 0 after setAdapter.
        setSelectedCountry(selectedCountry);

        return availableCountriesList;
    }

    private void setSelectedCountry(Country country) {
        int selectionIndex = -1;

        if (country == null || availableCountriesList == null) {
            return;
        }

        selectionIndex = CountryUtil.indexOfCountry(country, availableCountriesList);

        // The country is missing from the filtered list, so it becomes selectedCountry and the
        // list is rebuilt; updateCountryList adds selectedCountry's iso2 to the filter so it then
        // appears.
        if(selectionIndex == -1) {
            selectedCountry = country;
            updateCountryAdapter(false);
            selectionIndex = CountryUtil.indexOfCountry(selectedCountry, availableCountriesList);
        }

        // The index can still be -1 if the full country file does not hold this country, in which
        // case the spinner keeps its current position.
        if (selectionIndex >= 0) {
            countrySpinner.setSelection(selectionIndex);
        }
    }

    private void updateCountryAdapter(boolean showAllCountries) {
        updateCountryList(showAllCountries);
        initializeSelectedCountryIfNeeded();
        hideCountrySpinnerForOnlyOneCountry();
        countrySpinner.setAdapter(new CountryAdapter(getContext(), availableCountriesList));
    }

    private void updateCountryList(boolean showAllCountries) {
        // Load the whole list of country no matter what
        availableCountriesList = CountryUtil.readSortedCountryListFromFile(getContext());

        // Filter down the list of countries if all of them are not supposed to be shown.
        if (!showAllCountries) {
            // Filter to either the application-provided iso2 code list, or the default country list.
            List<String> filteredCountries = (appDefinedAllowedCountryIso2Codes != null) && !appDefinedAllowedCountryIso2Codes.isEmpty()
                                         // If the application has provided a custom list of iso2 codes, use it.
                                         ? new ArrayList<String>(appDefinedAllowedCountryIso2Codes)
                                         // If not, just use the default list of countries.
                                         : new ArrayList<String>(DEFAULT_COUNTRIES);

            // The current selection is always kept in the filtered list, even when it is outside
            // the allowed or default codes.
            if (selectedCountry != null){
                filteredCountries.add(selectedCountry.getIso2());
            }

            // Filter the availableCountries list, preserving any prepopulated data from the Country (e.g. phone code).
            availableCountriesList = CountryUtil.filterCountryList(availableCountriesList, filteredCountries);
        }

        addUserCountryToTopOfCountryList(showAllCountries);
        if (!showAllCountries) {
            addShowMoreToCountryList();
        }
    }

    /**
     * Moves the device's phone country to index 0. The loop breaks right after the move, so
     * changing the list during iteration does not throw.
     */
    private void addUserCountryToTopOfCountryList(boolean showAllCountries) {
        String phoneCountryCode = PhoneInputUtil.getPhoneCountryCode(getContext());
        boolean userCountryIsTopOfList = true;
        for (Country country : availableCountriesList) {
            if (country.getIso2().equals(phoneCountryCode)) {
                if (!userCountryIsTopOfList) {
                    // In the filtered list the entry is moved; in the full list a copy stays in
                    // its sorted place and a second one goes on top.
                    if (!showAllCountries) {
                        availableCountriesList.remove(country);
                    }
                    availableCountriesList.add(0, country);
                }
                break;
            }
            userCountryIsTopOfList = false;
        }
    }

    private void addShowMoreToCountryList() {
        // A placeholder row with empty codes that is recognized by its name, so a real country
        // with that name would be treated as the expand action.
        availableCountriesList.add(new Country(getContext().getString(R.string.sign_up_phone_show_more), "", ""));
    }

    /**
     * Runs before "Show More" would matter only on the first build; index 0 is the device's
     * country when it is present in the list.
     */
    private void initializeSelectedCountryIfNeeded() {
        if (selectedCountry == null) {
            selectedCountry = availableCountriesList.get(0);
        }
    }

    private void hideCountrySpinnerForOnlyOneCountry() {
        // A size of 2 means one country plus the "Show More" row, so the spinner is hidden and
        // that single country is forced as the selection.
        if (availableCountriesList.size() == 2) {
            countrySpinner.setVisibility(GONE);
            selectedCountry = availableCountriesList.get(0);
        }
    }

    private boolean isShowMoreCountry(Country country) {
        return country.getName().equals(getContext().getString(R.string.sign_up_phone_show_more));
    }

    //------ Verification Switch Handling ------//
    private void configureVerificationSwitch() {
        // Disallowed verification unchecks and hides the switch without setting a listener, so
        // isVerificationRequired keeps its last value; shouldVerifyPhone can therefore still be
        // true.
        if (!isVerificationAllowed) {
            verificationSwitch.setChecked(false);
            verificationSwitch.setVisibility(GONE);
        }
        else if (isVerificationForced) {
            setVerificationSwitchVisibility(false);
            isVerificationRequired = true;
        }
        else {
            // A new listener replaces the old one each time this runs, so repeated setter calls do
            // not stack listeners.
            verificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isVerificationRequired = isChecked;
                    broadcastVerificationSwitchClicked();

                    // Only a change made by the user is remembered, so unchecking the switch for
                    // an unsupported country or an empty field does not overwrite the user's
                    // choice.
                    if (!wasVerificationSwitchProgrammaticallyChanged) {
                        isUserVerificationChoice = isVerificationRequired;
                    }
                    wasVerificationSwitchProgrammaticallyChanged = false;
                }
            });
            updateVerificationSwitchState();
        }
    }

    private void broadcastVerificationSwitchClicked() {
        Map<MetricsAttributeName, String> attributes = new HashMap<>();
        attributes.put(MetricsAttributeName.SCREEN_ID, screenId   );
        attributes.put(MetricsAttributeName.UI_ELEMENT_ID, "Phone Verification");
        attributes.put(MetricsAttributeName.UI_ELEMENT_VALUE, isVerificationRequired ? "ON" : "OFF");
        attributes.put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        MetricsEventBroadcaster.broadcastEvent("click", attributes, offeringId, userIdPseudonym);
    }

    private void setVerificationSwitchVisibility(boolean shouldShow) {
        if (verificationSwitch != null && isVerificationAllowed) {
            // Forced verification keeps the switch hidden even when asked to show it; a disallowed
            // switch is never touched here.
            if (!shouldShow || isVerificationForced) {
                verificationSwitch.setVisibility(GONE);
            }
            else {
                verificationSwitch.setVisibility(VISIBLE);
            }
        }
    }

    private void updateVerificationSwitchState() {
        // With no SMS support or an empty field, the switch is hidden and unchecked, which also
        // sets isVerificationRequired to false through the listener.
        if (!isSmsSupported || phoneEditText.getText().toString().isEmpty()) {
            setVerificationSwitchVisibility(false);
            if (isVerificationAllowed && verificationSwitch.isChecked()) {
                // The flag is set before setChecked so the listener treats this change as
                // programmatic; it is then cleared by the listener.
                wasVerificationSwitchProgrammaticallyChanged = true;
                verificationSwitch.setChecked(false);
            }
        }
        else {
            if (!isVerificationForced) {
                setVerificationSwitchVisibility(true);

                // Default the switch back to the user's choice from before SMS was disabled for a country.
                if (isVerificationAllowed && isUserVerificationChoice && !verificationSwitch.isChecked())
                {
                    wasVerificationSwitchProgrammaticallyChanged = true;
                    verificationSwitch.setChecked(true);
                }
            }
        }
    }

    /**
     * Get the custom error message.
     * @return Integer customErrorMessageResId.
     */
    public Integer getCustomErrorMessageResId() {
        return customErrorMessageResId;
    }

    /**
     * Sets the custom error message.
     * @param customErrorMessageResId the resource Id for the custom error message.
     */
    public void setCustomErrorMessageResId(Integer customErrorMessageResId) {
        this.customErrorMessageResId = customErrorMessageResId;
    }
}

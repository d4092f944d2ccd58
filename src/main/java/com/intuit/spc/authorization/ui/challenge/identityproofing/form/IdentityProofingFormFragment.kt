package com.intuit.spc.authorization.ui.challenge.identityproofing.form

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.custom.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.Address
import com.intuit.spc.authorization.mfa.data.IdentityFormData
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.AsyncTaskFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

/**
 * Fragment containing the form for submitting user identity data for identity proofing.
 *
 * This form handles validation of all the fields at focus change by showing an error icon
 * to the right of the field and an error row below it.  It handles disabling and enabling of
 * the user continue button based on if the entire form is valid or not.
 */
class IdentityProofingFormFragment() : AsyncTaskFragment<IdentityProofingFormFragment.Config>() {

    /**
     * Only country is parcelled, so every field added here must also be written in writeToParcel
     * and read in createFromParcel in the same order.
     */
    data class Config(val country: String) : Parcelable {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(country)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Config> {
                // Relies on writeToParcel always writing a non-null country; a parcel without it
                // throws here.
                override fun createFromParcel(source: Parcel): Config = Config(source.readString()!!)
                override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
            }
        }
    }

    override val fragmentLayout: Int = R.layout.fragment_challenge_identity_proofing_form

    val identityProofingFormModel: IdentityProofingFormModel by lazy {
        ViewModelProvider(this).get(IdentityProofingFormModel::class.java)
    }

    val metricsContext: MetricsContext by lazy {
        MetricsContext(
                MetricsScreenId.IDENTITY_PROOFING_PROFILE.value,
                authorizationClient.offeringId,
                UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    /**
     * Position, counted in the dash-free digits, of the second dash. The default 5 gives the 3-2-4
     * grouping "123-45-6789"; "CAN" gives 6 for the 3-3-3 grouping "123-456-789".
     */
    private val socialSecurityNumberDashIndex: Int by lazy {
        when(fragmentConfig.country) {
            "CAN" -> 6
            else -> 5
        }
    }

    private val editTextFieldErrorRows: MutableMap<Int, LinearLayout> = mutableMapOf()

    private val datePickerFragment: DatePickerFragment = DatePickerFragment()

    private val ssnPasswordTransformationMethod: SSNPasswordTransformationMethod = SSNPasswordTransformationMethod()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        identityProofingFormModel.requestIdentityProofingQuestionsEvent
                .observe(
                        this,
                        Observer { result ->
                            dismissProgressDialog()

                            // The progress dialog is dismissed before the result is handled, so it
                            // is closed on both success and error.
                            when (result) {
                                is AsyncResult.Success -> {
                                    (identityProofingFormModel.onFormSubmitted as LiveEvent<IdentityProofingQuestionAnswerSet>).postValue(result.result)
                                }
                                is AsyncResult.Error -> {
                                    // A status of "-1" is reported when the failure is not an
                                    // AuthorizationServerException or carries no HTTP status.
                                    metricsContext.broadcastError(MetricsEventName.IDENTITY_PROOFING_PROFILE_VERIFY_FAILURE, javaClass.`package`?.name, (result.exception as? AuthorizationServerException)?.httpStatusCode?.toString() ?: "-1", result.exception.message)
                                    // The continue button is enabled again only when this dialog
                                    // is closed.
                                    showCancelableDialog(getString(R.string.default_error), result.exception.localizedMessage, onDismiss = { setButtonEnabled() })
                                }
                            }
                        }
                )
    }

    /**
     * Removes the focus change listeners from the form fields
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // By now the view is destroyed through super.onDestroyView, but requireView still returns
        // it at this point. The listeners are cleared so they no longer reference this fragment.
        requireView().findViewById<TypeFacedEditText>(R.id.firstNameEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.lastNameEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.streetEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.cityEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.stateEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText)?.onFocusChangeListener = null
        requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText)?.onFocusChangeListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Report the screen load only on first creation
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }

        configureViewForCountry()

        requireView().findViewById<TypeFacedTextView>(R.id.mfa_help_link_text_view).setOnClickListener {
            metricsContext.broadcastTap(getString(R.string.mfa_identity_confirmation_code_entry_help_text))
            onHelpLinkClicked()
        }

        requireView().findViewById<TypeFacedTextView>(R.id.mfa_identity_form_footer_help_link).setOnClickListener {
            metricsContext.broadcastTap(getString(R.string.mfa_request_identity_proofing_footer_help_link_text))
            onHelpLinkClicked()
        }

        // In debuggable builds, tapping the title fills the form with sample data
        if (((context?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            requireView().findViewById<TypeFacedTextView>(R.id.titleTextView).setOnClickListener {
                requireView().findViewById<TypeFacedEditText>(R.id.firstNameEditText).setText("JANE")
                requireView().findViewById<TypeFacedEditText>(R.id.lastNameEditText).setText("SAMPLE")
                requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).setText("123-45-6789")
                requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).setText("1 / 1 / 1970")
                requireView().findViewById<TypeFacedEditText>(R.id.streetEditText).setText("100 SAMPLE ST")
                requireView().findViewById<TypeFacedEditText>(R.id.cityEditText).setText("TESTVILLE")
                requireView().findViewById<TypeFacedEditText>(R.id.stateEditText).setText("OH")
                requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText).setText("43001")
                // Every registered field is marked as visited so
                // enableContinueButtonIfAnswersValid can enable the button without each field
                // being focused.
                for (viewId in identityProofingFormModel.fieldVisitedStates.keys) {
                    identityProofingFormModel.fieldVisitedStates[viewId] = true
                }

                enableContinueButtonIfAnswersValid()

                authorizationClientActivityInteraction.scrollToBottom(true)
            }
        }
    }

    /**
     * Method for configuring certain fields that are country specific.  Such as labels or hints which have different values for different countries
     */
    private fun configureViewForCountry() {
        when (fragmentConfig.country) {
            "CAN" -> {
                requireView().findViewById<TypeFacedTextView>(R.id.socialSecurityNumberLabelTextView).setText(R.string.mfa_identity_question_form_social_insurance_label_text)
                requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).setHint(R.string.mfa_identity_question_form_social_insurance_hint_text)

                requireView().findViewById<TypeFacedTextView>(R.id.stateLabelTextView).setText(R.string.mfa_identity_question_form_province_label_text)
                requireView().findViewById<TypeFacedEditText>(R.id.stateEditText).setHint(R.string.mfa_identity_question_form_province_hint_text)

                requireView().findViewById<TypeFacedTextView>(R.id.zipCodeLabelTextView).setText(R.string.mfa_identity_question_form_postal_label_text)
                requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText).setHint(R.string.mfa_identity_question_form_postal_hint_text)
                // The visible-password variation with capital letters allows mixed letters and
                // digits without autocorrect. Input is limited to 6 characters, which leaves no
                // room for a space.
                requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText).inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText).filters = arrayOf(InputFilter.LengthFilter(6))
            }
        }
    }

    private fun onHelpLinkClicked() {
        // If the help URL is null, Uri.parse would throw instead of returning null, so the let
        // only guards against a null result.
        Uri.parse(authorizationClientActivityInteraction.authorizationClient.configurationUtil.getIDPHelpUrl(offeringId))?.let {
            startActivity(Intent(Intent.ACTION_VIEW, it))
        }
    }

    /**
     * Sets up validation and listeners for the form fields and the continue button.
     */
    override fun onResume() {
        super.onResume()
        configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.firstNameEditText), R.string.mfa_first_name_regular_expression, R.string.mfa_first_name_regular_expression_error)

        configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.lastNameEditText), R.string.mfa_last_name_regular_expression, R.string.mfa_last_name_regular_expression_error)

        configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.streetEditText), R.string.mfa_street_name_regular_expression, R.string.mfa_street_name_regular_expression_error)

        configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.cityEditText), R.string.mfa_city_name_regular_expression, R.string.mfa_city_name_regular_expression_error)

        configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.stateEditText), R.string.mfa_state_name_regular_expression, R.string.mfa_state_name_regular_expression_error)

        // The country sets the regex for the postal code and the ID number; every country other
        // than "CAN" uses the default rules.
        when(fragmentConfig.country) {
            "CAN" -> {
                configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText), R.string.mfa_postal_regular_expression, R.string.mfa_postal_regular_expression_error)
                configureSocialSecurityEditText(R.string.mfa_social_insurance_number_regular_expression, R.string.mfa_social_insurance_number_regular_expression_error)
            }
            else -> {
                configureFieldWithValidation(requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText), R.string.mfa_zip_regular_expression, R.string.mfa_zip_regular_expression_error)
                configureSocialSecurityEditText(R.string.mfa_social_security_number_regular_expression, R.string.mfa_social_security_number_regular_expression_error)
            }
        }

        // The birth date field is not set up through configureFieldWithValidation because it shows
        // the picker on focus and never trims its text.
        configureBirthDateEditText()
        configureZipEditText()
        configureContinueButton()
    }

    /**
     * This is the helper method to configure a text field with a validation regex</br>
     * This should be called when the view is ready like in onResume()
     *
     * @param editTextField :: The text field to configure
     * @param regexResId :: The regex resource id used for input validation
     * @param errorMessageResId :: The error message displayed when the regex validation fails
     */
    private fun configureFieldWithValidation(editTextField: TypeFacedEditText, @StringRes regexResId: Int, @StringRes errorMessageResId: Int) {

        // Register the field as not visited, or revalidate it if it was already visited
        if (identityProofingFormModel.fieldVisitedStates[editTextField.id] == null) {
            identityProofingFormModel.fieldVisitedStates[editTextField.id] = false
        } else if (identityProofingFormModel.fieldVisitedStates[editTextField.id] == true && !editTextField.isFocused) {
            validateField(editTextField, regexResId, errorMessageResId)
        }

        // Listeners are added each time onResume runs, so after several resumes the same field
        // holds several watchers that each run validation.
        editTextField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                validateField(editTextField, regexResId, errorMessageResId)
            }
        })

        // Mark the field as visited on focus, trim and validate it when focus is lost
        editTextField.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // Don't let a field end or begin with a space when focus is removed
            if (hasFocus) {
                identityProofingFormModel.fieldVisitedStates[editTextField.id] = true
            } else {
                // Trim leading and trailing space
                val originalString = editTextField.text!!.toString()
                // trim with it <= ' ' also strips control characters, not only spaces. setText
                // fires the text watcher, so validation runs twice here.
                val trimmedString = originalString.trim { it <= ' ' }
                editTextField.setText(trimmedString)
                validateField(editTextField, regexResId, errorMessageResId)
            }
        }
    }

    /**
     * Method for validating whether a field's input matches it's given regex value
     *
     * @param editTextField :: The EditText field to validate
     * @param regexResId :: The regular expression to validate against
     * @param errorMessageResId :: The error message that should display if the EditText field does not match its regular expression
     */
    private fun validateField(editTextField: TypeFacedEditText, @StringRes regexResId: Int, @StringRes errorMessageResId: Int) {
        val viewsRow = getEditTextFieldErrorRow(editTextField)

        val fieldErrorTextView = viewsRow?.findViewById<View>(R.id.mfa_identity_form_field_error_text_view) as? TypeFacedTextView

        // Set default error message
        fieldErrorTextView?.setText(errorMessageResId)

        // A field that matches its regex is valid even when empty, and its error row is hidden. An
        // empty field gets the empty-value message instead of errorMessageResId.
        if (matchesRegex(editTextField.text, regexResId)) {
            editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            viewsRow?.visibility = View.GONE
            // editTextFieldsWithVisibleErrorRows lives in the view model, so the button state
            // survives view recreation even though the error row views in editTextFieldErrorRows
            // do not.
            identityProofingFormModel.editTextFieldsWithVisibleErrorRows.remove(editTextField.id)
        } else if (editTextField.length() == 0) {
            // Set field as invalid with empty error
            editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0)
            fieldErrorTextView?.setText(R.string.mfa_empty_value_error)
            viewsRow?.visibility = View.VISIBLE
            identityProofingFormModel.editTextFieldsWithVisibleErrorRows.add(editTextField.id)
        } else {
            // Set field as invalid
            editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0)
            viewsRow?.visibility = View.VISIBLE
            identityProofingFormModel.editTextFieldsWithVisibleErrorRows.add(editTextField.id)
        }

        enableContinueButtonIfAnswersValid()
    }

    /**
     * Method to retrieve error rows associated with an edittext field from the form and initialize them if necessary
     *
     * @param textField :: The edittext field whose error row we are trying to retrieve
     *
     * @returns The error row associated with the given edittext field
     */
    private fun getEditTextFieldErrorRow(textField: TypeFacedEditText): LinearLayout? {
        var viewsRow: LinearLayout? = editTextFieldErrorRows[textField.id]

        if (viewsRow == null) {
            // The error row is created on first use and inserted directly after the field's parent
            // row. This assumes each field's parent is a direct child of the table layout;
            // otherwise the index is -1 and the row goes first.
            viewsRow = activity?.layoutInflater?.inflate(R.layout.mfa_identity_form_field_error_table_row, null) as? LinearLayout
            if (viewsRow == null) return null
            editTextFieldErrorRows[textField.id] = viewsRow
            val fieldIndex = requireView().findViewById<LinearLayout>(R.id.mfa_identity_question_form_table_layout).indexOfChild(textField.parent as LinearLayout)
            requireView().findViewById<LinearLayout>(R.id.mfa_identity_question_form_table_layout).addView(viewsRow, fieldIndex + 1)
            viewsRow.visibility = View.GONE
        }

        return viewsRow
    }

    /**
     * Method used for determining if inputted text matches a given regular expression
     *
     * @param value :: The text to be matched
     * @param regexResId :: The resource id for the regular expression to validate against
     *
     * @returns True if the text matches the regular expression and false otherwise
     */
    private fun matchesRegex(value: CharSequence?, @StringRes regexResId: Int): Boolean {
        // The pattern is compiled from the string resource on every call, which happens on each
        // keystroke. matches() needs the whole text to fit the pattern, not only a part of it.
        val pattern = Pattern.compile(getString(regexResId))
        val matcher = pattern.matcher(value ?: "")
        return matcher.matches()
    }

    /**
     * Method for enabling the continue button if the form is valid
     */
    private fun enableContinueButtonIfAnswersValid() {
        // The button is enabled only when every registered field has been focused at least once
        // and no field has a visible error row. A field never focused keeps it disabled even if
        // the field holds valid text.
        if (identityProofingFormModel.fieldVisitedStates.values.contains(false) || formHasVisibleErrorRow()) {
            setButtonDisabled()
        } else {
            setButtonEnabled()
        }
    }

    /**
     * Method for checking if a form has any visible error rows
     *
     * @returns True if there are visible error rows and false if there are not
     */
    private fun formHasVisibleErrorRow(): Boolean {
        return identityProofingFormModel.editTextFieldsWithVisibleErrorRows.size > 0
    }

    /**
     * Method for configuring the birth date field, focus listener, and click listener
     */
    private fun configureBirthDateEditText() {
        val fieldVisitedStates = identityProofingFormModel.fieldVisitedStates

        // Register the field as not visited, or revalidate it if it was already visited
        if (fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).id] == null) {
            identityProofingFormModel.fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).id] = false
        } else if (fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).id] == true && !requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).isFocused) {
            validateField(requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText), R.string.mfa_birthdate_regular_expression, R.string.mfa_birthdate_regular_expression_error)
        }

        datePickerFragment.datePickerFragmentListener = object : DatePickerFragment.DatePickerFragmentListener {
            override fun dateSelected(year: Int, month: Int, day: Int) {
                val selectedCalendar = Calendar.getInstance()
                // The month from the picker is zero-based, so it is shown as month + 1. Example:
                // year 1970, month 0, day 1 gives "1 / 1 / 1970", the form that
                // getFormattedBirthDate parses with "MM / dd / yyyy".
                selectedCalendar.set(year, month, day, 0, 0, 0)
                requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).setText((month + 1).toString() + " / " + day + " / " + year)

                this@IdentityProofingFormFragment.validateField(requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText), R.string.mfa_birthdate_regular_expression, R.string.mfa_birthdate_regular_expression_error)
            }
        }

        (parentFragmentManager.findFragmentByTag("datePicker") as? DatePickerFragment)?.datePickerFragmentListener = datePickerFragment.datePickerFragmentListener

        requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // Show the date picker when the field gains focus, validate it when focus is lost
            if (hasFocus) {
                identityProofingFormModel.fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).id] = true
                try {
                    // show throws IllegalStateException after the fragment manager has saved its
                    // state; the error is logged and the picker is simply not shown.
                    datePickerFragment.show(parentFragmentManager, "datePicker")
                } catch (e: IllegalStateException) {
                    Logger.getInstance().log(e)
                }
            } else {
                this@IdentityProofingFormFragment.validateField(requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText), R.string.mfa_birthdate_regular_expression, R.string.mfa_birthdate_regular_expression_error)
            }
        }

        requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).setOnClickListener {
            // A click that arrives while the picker is already added would otherwise call show
            // twice for the same fragment instance.
            if (!datePickerFragment.isAdded && !datePickerFragment.isVisible) {
                try {
                    datePickerFragment.show(parentFragmentManager, "datePicker")
                } catch (e: IllegalStateException) {
                    Logger.getInstance().log(e)
                }

            }
        }
    }

    /**
     * Method to configure the social security number field, focus listener, and text change listeners
     *
     * @param regexResId :: The regex value to validate against
     * @param errorMessageResId :: The regex error message to display
     */
    private fun configureSocialSecurityEditText(@StringRes regexResId: Int, @StringRes errorMessageResId: Int) {
        val fieldVisitedStates = identityProofingFormModel.fieldVisitedStates

        // Register the field as not visited, or revalidate it if it was already visited
        if (fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).id] == null) {
            identityProofingFormModel.fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).id] = false
        } else if (fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).id] == true) {
            validateField(requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText), regexResId, errorMessageResId)
        }

        // Password doesn't necessarily mean the fields hold passwords, just that these fields
        //  should not be readable on screen
        requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).setTransformationMethod(ssnPasswordTransformationMethod)

        requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).onFocusChangeListener = SSNFocusChangeListener(regexResId, errorMessageResId)

        // The formatting watcher is added before the validating watcher, so validation sees the
        // text with dashes already inserted.
        requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).addTextChangedListener(SSNTextWatcher(requireView().findViewById(R.id.socialSecurityNumberEditText)))

        requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                this@IdentityProofingFormFragment.validateField(requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText), regexResId, errorMessageResId)
            }
        })
    }

    /**
    Method for setting up the continue button click listener and check if it should be enabled
     */
    private fun configureContinueButton() {
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).setOnClickListener { submitIdentityFormData() }
        enableContinueButtonIfAnswersValid()
    }

    /**
     * Method to enable a button by setting its alpha to 1 and allowing it to be clicked
     */
    fun setButtonEnabled() {
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).alpha = 1f
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = true
    }

    /**
     * Method to disable a button by setting its alpha to the passive button alpha and disabling button clicks
     */
    private fun setButtonDisabled() {
        // The alpha comes from a fraction resource with base 1, so the resource value is used as
        // is.
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).alpha = resources.getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = false
    }

    /**
     * Method to set an editor action listener for the ZIP code field to automatically submit the form</br>
     * This will only submit the form if the form validates
     */
    private fun configureZipEditText() {
        requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                authorizationClientActivityInteraction.dismissKeyboard()
                if (requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled) {
                    submitIdentityFormData()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Method to create an object of data from the data contained in the form and submit this object
     */
    private fun submitIdentityFormData() {
        // The button is disabled before the request so a second tap cannot submit twice; it is
        // enabled again only from the error dialog's listener.
        setButtonDisabled()
        showProgressDialog()

        val formData = IdentityFormData()

        val userPII = IdentityFormData.UserPII()

        userPII.firstName = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.firstNameEditText))
        userPII.lastName = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.lastNameEditText))
        // The SSN is sent with the dashes added by SSNTextWatcher.
        userPII.socialSecurityNumber = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText))

        userPII.birthdate = getFormattedBirthDate()

        formData.userPII = userPII

        val address = Address()
        address.address1 = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.streetEditText))
        address.cityOrLocality = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.cityEditText))
        address.stateOrProvince = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.stateEditText))
        address.postalCode = getTrimmedText(requireView().findViewById<TypeFacedEditText>(R.id.zipCodeEditText))

        formData.address = address

        identityProofingFormModel.requestIdentityProofingQuestionsAsync(authorizationClient, formData)
    }

    /**
     * Method that gets the trimmed text from an edit text field</br>
     * This means it removes space from the beginning and end of the text field</br>
     * This can be a good idea to use when dealing with identity proofing input as many fields might be validating against regex values</br>
     * If the user inserts an accidental space at the beginning or end of their text it may not satisfy the regex even though ther entry is a valid value
     *
     * @param editText :: The field we are getting a value for
     *
     * @return The trimmed string value from the given EditText field
     */
    private fun getTrimmedText(editText: EditText): String {
        val originalString = editText.text.toString()
        return originalString.trim { it <= ' ' }
    }

    /**
     * Method used to get the user's birth date from EditText field in the format sent in the request
     *
     * @return The formatted birth date, or null if there is a parsing error
     */
    private fun getFormattedBirthDate(): String? {
        try {
            // This pattern must match the text written by dateSelected, including the spaces
            // around the slashes; text that does not parse gives null and the birthdate is sent as
            // null.
            val dateFormatSimple = SimpleDateFormat("MM / dd / yyyy")
            val date = dateFormatSimple.parse(requireView().findViewById<TypeFacedEditText>(R.id.birthDateEditText).text.toString())
            var formattedDate: String? = null

            if (date != null) {
                // The time is written with the literal ".000Z", with no time zone conversion. A
                // date picked at midnight local time therefore becomes, for example,
                // "1970-01-01T00:00:00.000Z".
                val dateFormatExact = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000Z'")
                formattedDate = dateFormatExact.format(date)
            }

            return formattedDate
        } catch (e: ParseException) {
            return null
        }

    }

    /**
     * Dialog fragment showing a date picker and reporting the selected date to its listener
     */
    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        private var year: Int = 1989
        private var month: Int = 0
        private var day: Int = 1

        var datePickerFragmentListener: DatePickerFragmentListener? = null

        interface DatePickerFragmentListener {
            fun dateSelected(year: Int, month: Int, day: Int)
        }

        /**
         * Method for creating the dialog to be displayed on screen.  It sets up the default value to display and returns the created picker
         *
         * @param savedInstanceState :: The previous state of the picker
         *
         * @returns The created date picker
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // year starts at 1989, so this branch to today's date runs only if year has been set
            // negative; otherwise the picker opens at the last selected date or at the first of
            // January 1989.
            if (year < 0) {
                val defaultDate = Calendar.getInstance()
                year = defaultDate.get(Calendar.YEAR)
                month = defaultDate.get(Calendar.MONTH)
                day = defaultDate.get(Calendar.DAY_OF_MONTH)
            }

            // Month is zero-based, as in Calendar, so the initial month 0 is January.
            return DatePickerDialog(activity!!, this, year, month, day)
        }

        /**
         * Method for setting the date associated with the date picker and informing the picker listener that the date has been set
         *
         * @param view :: The DatePicker calling onDateSet
         * @param year :: The selected year
         * @param month :: The selected month
         * @param day :: The selected day
         */
        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            this.year = year
            this.month = month
            this.day = day

            datePickerFragmentListener?.dateSelected(year, month, day)
        }
    }

    /**
     * Class used to apply a transformation displaying all but the last digit of the SSN as bullets to make the SSN field secure
     *
     */
    inner class SSNPasswordTransformationMethod : PasswordTransformationMethod() {

        /**
         * This flag is shared by all text this transformation renders, so it must be changed
         * together with the focus state.
         */
        var isUnmaskLastCharacter: Boolean = true

        /**
         * Method for transforming the source text that displays all characters as bullets unless they are dashes and makes the last character displayed if it is not a dash
         *
         * @returns The transformed text
         */
        override fun getTransformation(source: CharSequence, view: View): CharSequence {
            return PasswordCharSequence(source)
        }

        /**
         * The character sequence that shows all characters as the bullet symbol,
         * except dashes and, when unmasking is enabled, the last character
         */
        private inner class PasswordCharSequence(private val source: CharSequence) : CharSequence {

            override val length: Int
                get() = source.length

            override fun get(index: Int): Char {
                return when {
                    // Dashes stay visible so the grouping inserted by SSNTextWatcher is still
                    // readable while the digits are masked.
                    source[index] == '-' -> '-'
                    // The last character shows in clear only while isUnmaskLastCharacter is set,
                    // which the focus listener turns on with focus and off without it. Example:
                    // "123-45-6789" with focus displays as "•••-••-•••9".
                    index == source.length - 1 && isUnmaskLastCharacter -> source[index]
                    else -> '•'
                }
            }

            /**
             * The sub-sequence is built from the masked characters, so callers that copy a range
             * get the same text that is displayed.
             */
            override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
                return (startIndex until endIndex).map { get(it) }.joinToString("")
            }
        }
    }

    /**
     * Focus change listener for the SSN field</br>
     * Marks the field as visited, masks or unmasks the last character and validates the field when focus is lost
     *
     */
    inner class SSNFocusChangeListener
    /**
     * Constructor for our focus change listener
     *
     * @param regexResId :: The SSN regex value
     * @param errorMessageResId :: The regex error message value
     */
    constructor(@field:StringRes private val regexResId: Int, @field:StringRes private val errorMessageResId: Int) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                identityProofingFormModel.fieldVisitedStates[requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).id] = true
                //When the field has focus, hide all digits except the last
                ssnPasswordTransformationMethod.isUnmaskLastCharacter = true
                // The same transformation instance is set again so the view re-renders with the
                // new isUnmaskLastCharacter value; only changing the flag would not redraw the
                // text.
                requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).setTransformationMethod(ssnPasswordTransformationMethod)
            } else {
                //When the field does not have focus, hide all digits
                ssnPasswordTransformationMethod.isUnmaskLastCharacter = false
                requireView().findViewById<TypeFacedEditText>(R.id.socialSecurityNumberEditText).setTransformationMethod(ssnPasswordTransformationMethod)
                validateField(v as TypeFacedEditText, regexResId, errorMessageResId)
            }
        }
    }

    /**
     * Class defining a custom editText change listener for the SSN</br>
     * The main purpose of this class is to insert hypens as SSN digits are entered</br>
     * Hyphens are inserted after the third digit and at the country specific dash index</br>
     * Then the user will only need to type the numbers instead of having to count each number typed to insert a hypen
     *
     */
    inner class SSNTextWatcher
    /**
     * TextWatcher for the SSN field
     *
     * @param editText :: The EditText field passed to this class used to format its view
     */
    constructor(private var editText: EditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            // Detach while reformatting so setting the text does not trigger this watcher again
            editText.removeTextChangedListener(this)
            formatStringAsSSN()
            editText.addTextChangedListener(this)
        }

        /**
         * Method for reformatting the SSN by removing existing '-'s
         * and adding '-'s depending on the current length of the field's content
         */
        private fun formatStringAsSSN() {
            // Strips every dash before rebuilding, so editing in the middle or deleting a dash
            // never leaves dashes in the wrong place. Input without digits-only content is still
            // reformatted by length alone.
            val textWithoutDashes = editText.text.toString().replace("-".toRegex(), "")

            val builder = StringBuilder(textWithoutDashes)
            // Inserts the later dash first, at an index counted on the dash-free digits, so
            // inserting the earlier dash at 3 afterwards cannot shift it. Example for the default
            // index 5: "123456789" becomes "12345-6789" and then "123-45-6789". With the "CAN"
            // index 6: "123456789" becomes "123456-789" and then "123-456-789".
            if (textWithoutDashes.length > socialSecurityNumberDashIndex) {
                builder.insert(socialSecurityNumberDashIndex, "-")
            }
            if (textWithoutDashes.length > 3) {
                builder.insert(3, "-")
            }

            val input = builder.toString()

            editText.setText(input)
            // Setting the text moves the cursor, so it is pinned to the end; edits in the middle
            // of the number therefore jump the cursor to the end.
            editText.setSelection(input.length)
        }
    }

    /**
     * Back has no effect on this screen.
     */
    override fun backButtonClicked(v: ImageButton) {}

    companion object {
        /**
         * Method to create a new identity proofing form fragment with the given config
         *
         *
         * @return The newly created IdentityProofingFormFragment
         */
        fun newInstance(config: Config): IdentityProofingFormFragment {
            val continueFragment = IdentityProofingFormFragment()
            // The config is set on the instance and not passed through arguments, so it is
            // restored only through the base class's handling of fragmentConfig.
            continueFragment.fragmentConfig = config
            return continueFragment
        }
    }

}

/*
 * Collects a phone number, a user ID and/or an email, plus a current password when one is
 * required, and submits them through the view model; which inputs appear depends on the field set
 * in Config. Each input reports back through a validator, an afterValidation hook or a
 * phone/password delegate callback, and each of these ends in updateValidationState, which
 * recomputes whether Continue is enabled. Continue, or the keyboard Go action, calls
 * collectContactInfoAsync. The result then goes to onCollectContactInfoComplete, which stores the
 * returned username and phone and may push a one-time-password sub-challenge, or to
 * handleAsyncError, which shows a dialog. State that must survive recreation, such as which
 * optional inputs are shown and whether a password is required, lives in the view model.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.custom.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.SignInChallengeCodeSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.common.view.passwordinput.PasswordInputDelegate
import com.intuit.spc.authorization.ui.common.view.passwordinput.PasswordInputView
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView
import com.intuit.spc.authorization.ui.common.view.validatededittext.ValidatedEditText
import com.intuit.spc.authorization.ui.common.view.validatededittext.ValidationResult
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.SignUpSignInInputServices
import java.util.LinkedHashSet

class CollectContactInfoChallengeFragment :
    BaseChallengeWithSubChallengesFragment<CollectContactInfoChallengeFragment.Config>(),
    PhoneInputDelegate, PasswordInputDelegate {

    /**
     * Arguments for the screen, handed in through newInstance and read back as fragmentConfig. It
     * is parcelled by hand, so writeToParcel and CREATOR must cover the same fields in the same
     * order. The lazy lookups below take only the first ContactInfoField of each subtype from
     * fields.
     */
    data class Config(
        val title: String,
        val message: String,
        val metricsScreenId: MetricsScreenId,
        val fields: Set<ContactInfoField>,
        val passwordRequirementType: PasswordRequirementType,
        val learnMoreUrl: String?,
        val legalPrivacyTextResId: Int?
    ) : Parcelable {
        /**
         * Returns 0 because the parcel carries no special objects such as file descriptors.
         */
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This write order is the read order in createFromParcel. Adding, dropping or moving a
            // field on one side only shifts every later value that is read.
            with (parcel) {
                writeString(title)
                writeString(message)
                // Written as the enum constant's name and rebuilt with MetricsScreenId.valueOf,
                // which throws if the name matches no constant.
                writeString(metricsScreenId.name)
                // The count goes first so the reader knows how many entries follow. For example,
                // fields {Phone, Email} writes 2, then both entries in the set's iteration order.
                writeInt(fields.size)
                fields.forEach {
                    writeParcelable(it, flags)
                }
                writeParcelable(passwordRequirementType, flags)
                writeString(learnMoreUrl)
                // A nullable Int has no direct parcel form, so a 0/1 presence flag comes first and
                // the ID follows only when present. Null writes just 0, while an ID writes 1 and
                // then the ID.
                writeInt(if (legalPrivacyTextResId == null) 0 else 1)
                legalPrivacyTextResId?.let(::writeInt)
            }
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
                override fun createFromParcel(parcel: Parcel): Config = with (parcel) {
                    // The !! calls expect the non-null values writeToParcel stored, and a null
                    // there throws. The last argument reads the presence flag first: 0 gives null
                    // without reading another int, and anything else reads the resource ID.
                    Config(
                        title = readString()!!,
                        message = readString()!!,
                        metricsScreenId = MetricsScreenId.valueOf(readString()!!),
                        fields = readInt().let { size ->
                            LinkedHashSet<ContactInfoField>(size).apply {
                                // Reads exactly the written count into a LinkedHashSet. The set
                                // keeps the written order, and the size hint avoids rehashing.
                                repeat(size) {
                                    // Each entry is read with this class's class loader so the
                                    // ContactInfoField implementations can be resolved. A null
                                    // entry fails the !!.
                                    add(readParcelable(Config::class.java.classLoader)!!)
                                }
                            }
                        },
                        passwordRequirementType = readParcelable(Config::class.java.classLoader)!!,
                        learnMoreUrl = readString(),
                        legalPrivacyTextResId = if (readInt() == 0) null else readInt()
                    )
                }

                override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
            }
        }
    }

    override val initialChallengeLayout: Int
        get() = R.layout.fragment_challenge_collect_contact_info

    /**
     * Scoped to this fragment by viewModels(), so its flags and LiveData outlive configuration
     * changes while the views are rebuilt.
     */
    private val viewModel: CollectContactInfoChallengeViewModel by viewModels()

    /**
     * Created on first use for FlowType.WELCOMEBACK. It supplies the email and user ID validators
     * used by the input validators below.
     */
    private val inputValidators: SignUpSignInInputServices by lazy {
        authorizationClient.signUpInputValidators(SignUpSignInInputServices.FlowType.WELCOMEBACK)
    }

    /**
     * Lazy because it reads fragmentConfig and authorizationClient, which are only usable once the
     * fragment is set up. Screen-load, focus-out, tap, API and error metrics all go through this
     * one instance. The cast throws ClassCastException on first use if the client is not an
     * AuthorizationClientInternal.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            fragmentConfig.metricsScreenId.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    /**
     * Null when Config.fields has no Phone entry. A null here hides the phone input, sends no
     * phone number and leaves the phone out of validation.
     */
    private val phoneContactInfoField by lazy {
        fragmentConfig.fields.filterIsInstance<ContactInfoField.Phone>().firstOrNull()
    }

    /**
     * Null when there is no Email entry. The email input can still appear when the user ID typed
     * looks like an email, as set up in configureUsernameInput.
     */
    private val emailContactInfoField by lazy {
        fragmentConfig.fields.filterIsInstance<ContactInfoField.Email>().firstOrNull()
    }

    /**
     * Null when there is no Username entry, which hides the user ID input and sends no username.
     */
    private val usernameContactInfoField by lazy {
        fragmentConfig.fields.filterIsInstance<ContactInfoField.Username>().firstOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a first creation. After recreation the view model already holds
        // isEmailDisplayed, and the screen-load metric has already been sent.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()

            if (emailContactInfoField != null) {
                viewModel.isEmailDisplayed.value = true
            }
        }

        // Registered once in onCreate with the fragment as owner. A Success continues to
        // onCollectContactInfoComplete and an Error to handleAsyncError.
        viewModel.collectContactInfoEvent.observe(this, Observer {
            when (it) {
                is AsyncResult.Success -> onCollectContactInfoComplete(it.result)
                is AsyncResult.Error -> handleAsyncError(it.exception)
            }
        })

        // The flag is stored before the input is shown. That way onViewCreated restores the same
        // visibility after recreation, and validateAllFields starts demanding a non-empty
        // password. requireView() expects the view to exist when the event arrives.
        viewModel.passwordRequiredEvent.observe(this, Observer {
            viewModel.isPasswordRequired = true
            requireView().findViewById<PasswordInputView>(R.id.passwordInputView).visibility = View.VISIBLE
        })

        // The flag sits in the view model, so the requirement from Config is requested once per
        // view model and not again on each recreation.
        if (!viewModel.wasPasswordTimerStarted) {
            viewModel.wasPasswordTimerStarted = true
            viewModel.requirePassword(fragmentConfig.passwordRequirementType)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The links are configured first, using requireView(), which is usable here because the
        // view is already created.
        configureLearnMoreLink()
        configureLegalPrivacyText()

        requireView().findViewById<TypeFacedTextView>(R.id.titleTextView).text = fragmentConfig.title
        requireView().findViewById<TypeFacedTextView>(R.id.messageTextView).text = fragmentConfig.message

        // The order matters. configureEmailInput replaces the email focus-out listener that
        // configureUsernameInput installs when no Email field exists. The later listener both
        // stops the user-ID copying and records the email metric.
        configurePhoneInput()
        configureUsernameInput()
        configureEmailInput()
        configureConfirmEmailInput()

        requireView().findViewById<PasswordInputView>(R.id.passwordInputView).passwordInputDelegate = this
        // Read from the view model so a password requirement raised before recreation still shows
        // the input.
        requireView().findViewById<PasswordInputView>(R.id.passwordInputView).visibility =
            if (viewModel.isPasswordRequired) View.VISIBLE else View.GONE

        requireView().findViewById<TypeFacedButton>(R.id.continueButton).setOnClickListener {
            onContinue()
        }

        // These observers use viewLifecycleOwner, so they end with the view and are attached again
        // on each onViewCreated.
        viewModel.isEmailDisplayed.observe(viewLifecycleOwner, Observer { show ->
            requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).visibility =
                if (show) View.VISIBLE else View.GONE
        })

        viewModel.isConfirmEmailDisplayed.observe(viewLifecycleOwner, Observer { show ->
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).visibility =
                if (show) View.VISIBLE else View.GONE
        })

        // Both LiveData feed the same check, so a change in either re-evaluates the button.
        viewModel.isContinueEnabled.observe(viewLifecycleOwner, Observer {
            updateContinueButtonEnabled()
        })

        viewModel.isInProgress.observe(viewLifecycleOwner, Observer {
            updateContinueButtonEnabled()
        })
    }

    /**
     * Clears the focus-out listeners on the three edit texts, whose lambdas reference this
     * fragment's view model and metrics.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).focusOutTextChangedListener = null
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).focusOutTextChangedListener = null
        requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).focusOutTextChangedListener = null
    }

    /**
     * Continue is enabled only while validation has passed and no request is running; a null value
     * counts as neither. For example, isContinueEnabled=true with isInProgress=null gives enabled,
     * and isInProgress=true gives disabled.
     */
    private fun updateContinueButtonEnabled() {
        val isEnabled = viewModel.isContinueEnabled.value == true &&
                viewModel.isInProgress.value != true
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = isEnabled
        // A disabled button is dimmed to primary_button_passive_alpha. getFraction with base 1 and
        // pbase 1 returns that resource value unscaled.
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).alpha =
            if (isEnabled) 1.0f else
                resources.getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
    }

    private fun configurePhoneInput() {
        val phoneField = phoneContactInfoField
        if (phoneField != null) {
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).visibility = View.VISIBLE
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).delegate = this
            // An optional phone starts out valid, so leaving it empty does not block Continue. A
            // required phone starts out invalid until the input reports a valid number.
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).required = phoneField.isRequired
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).phoneValid = !phoneField.isRequired
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).messagingRateTextDisplayed = false
            // VerificationType becomes two flags: NONE gives neither flag, REQUIRED gives both,
            // and any other value gives allowed but not forced. onCollectContactInfoComplete later
            // asks this view whether verification is required or forced.
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).verificationAllowed =
                phoneField.verificationType != VerificationType.NONE
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).verificationForced =
                phoneField.verificationType == VerificationType.REQUIRED
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).offeringId = offeringId
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).userIdPseudonym = userIdPseudonym
        } else {
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).visibility = View.GONE
        }
    }

    private fun configureUsernameInput() {
        val usernameField = usernameContactInfoField
        if (usernameField != null) {
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).visibility = View.VISIBLE
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).label =
                getString(R.string.sign_up_user_id)
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).required = usernameField.isRequired
            // Besides checking the user ID, the validator decides once whether to mirror it into
            // email. With no Email field and no decision yet (null), the first text that passes
            // the email validator shows the email input and turns copying on. After that the flag
            // is true or false, and the check is skipped. The returned result depends only on the
            // user ID validator.
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).validator = { text ->
                if (viewModel.shouldCopyUsernameToEmail == null &&
                    emailContactInfoField == null && inputValidators.emailAddressValidator.isValid(text)) {
                    viewModel.isEmailDisplayed.value = true
                    viewModel.shouldCopyUsernameToEmail = true
                }

                if (inputValidators.createUserIdValidator.isValid(text)) ValidationResult.Passed
                else ValidationResult.Failed(getString(R.string.invalid_user_id))
            }
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).afterValidation {
                updateValidationState()
            }
            // Records a focus-out for "User ID". While the user ID is being mirrored it also
            // records one for "Email", since that input is filled too.
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).focusOutTextChangedListener =
                { textValue, focusOut ->
                    metricsContext.broadcastFieldFocusOut(
                        "User ID",
                        (textValue.isNotEmpty()),
                        focusOut
                    )
                    if (viewModel.shouldCopyUsernameToEmail == true) {
                        metricsContext.broadcastFieldFocusOut(
                            "Email",
                            (textValue.isNotEmpty()),
                            focusOut
                        )
                    }
                }
            // Mirroring is only wired up when no Email field exists. Each text change is then
            // copied into the email input for as long as shouldCopyUsernameToEmail is true.
            if (emailContactInfoField == null) {
                requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).addTextChangedListener {
                    if (viewModel.shouldCopyUsernameToEmail == true) {
                        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).setText(it)
                    }
                }
                // Leaving the email input ends the copying. This listener is later replaced by the
                // one in configureEmailInput, which does the same when no Email field exists.
                requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).focusOutTextChangedListener = { _, _ ->
                    viewModel.shouldCopyUsernameToEmail = false
                }
            }
        } else {
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).visibility = View.GONE
        }
    }

    private fun configureEmailInput() {
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).label =
            getString(R.string.sign_up_email)
        // The input is set up even without an Email field, because it can appear for a copied user
        // ID. In that case it defaults to required. Its visibility is driven only by
        // isEmailDisplayed.
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).required = emailContactInfoField?.isRequired ?: true
        // When confirmation is requested, a valid email reveals the confirm-email input and makes it required. An invalid email
        // makes the confirm input optional, so it does not show its own error on top of the email
        // error.
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).validator = { text ->
            if (inputValidators.emailAddressValidator.isValid(text)) {
                // This only applies when the Email field asks for confirmation, so a valid email
                // elsewhere never shows the confirm input.
                if (emailContactInfoField?.requireConfirmation == true) {
                    viewModel.isConfirmEmailDisplayed.value = true
                    requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).required = true
                }
                ValidationResult.Passed
            } else {
                requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).required = false
                ValidationResult.Failed(getString(R.string.invalid_email_address))
            }
        }
        // Re-runs a visible confirm input after each email check so its match result follows the
        // latest email. For example, editing the email after confirming makes the confirm input
        // fail until it is retyped.
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).afterValidation {
            if (requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).visibility == View.VISIBLE) {
                requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).validate()
            }
            updateValidationState()
        }
        // Without an Email field, leaving this input stops the user-ID copying, so the user's own
        // email edits are not overwritten.
        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).focusOutTextChangedListener =
            { textValue, focusOut ->
                if (emailContactInfoField == null) {
                    viewModel.shouldCopyUsernameToEmail = false
                }
                metricsContext.broadcastFieldFocusOut(
                    "Email",
                    (textValue.isNotEmpty()),
                    focusOut
                )
            }
    }

    private fun configureConfirmEmailInput() {
        val emailField = emailContactInfoField
        // Configured only when an Email field requests confirmation. isConfirmEmailDisplayed is
        // set only in that same case, by the email validator.
        if (emailField != null && emailField.requireConfirmation) {
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).label =
                getString(R.string.sign_up_confirm_email)
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).required = true
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).validator = { text ->
                if (requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).isValid &&
                    text.equals(requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).text.toString(), ignoreCase = true)) ValidationResult.Passed
                else ValidationResult.Failed(getString(R.string.invalid_confirm_email_address))
            }
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).afterValidation {
                updateValidationState()
            }
            requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).focusOutTextChangedListener =
                { textValue, focusOut ->
                    metricsContext.broadcastFieldFocusOut(
                        "ConfirmEmail",
                        (textValue.isNotEmpty()),
                        focusOut
                    )
                }
        }
    }

    private fun configureLearnMoreLink() {
        if (fragmentConfig.learnMoreUrl == null) {
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).visibility = View.GONE
        } else {
            // Builds a one-link HTML string from learnMoreUrl with the step_up_learn_more text as
            // the label.
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).text =
                HtmlCompat.fromHtml(
                    "<a href=\"${fragmentConfig.learnMoreUrl}\">${getString(R.string.step_up_learn_more)}</a>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            // LinkMovementMethod makes the link respond to taps. The view is then passed to
            // CommonUtil.applyDefensiveURLSpan with the activity interaction.
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).movementMethod =
                LinkMovementMethod.getInstance()
            CommonUtil.applyDefensiveURLSpan(
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView),
                authorizationClientActivityInteraction,
                false
            )
        }
    }

    private fun configureLegalPrivacyText() {
        // The legal text is shown only when a text resource and a Phone field are both configured;
        // otherwise the whole layout is hidden. The !! below relies on this null check.
        if (fragmentConfig.legalPrivacyTextResId == null || phoneContactInfoField == null) {
            requireView().findViewById<LinearLayout>(R.id.legalPrivacyLayout).visibility = View.GONE
        } else {

            configureLegalLinks(
                requireView().findViewById(R.id.legal_privacy_tv),
                requireView().findViewById(R.id.updatedOnTextView),
                getString(fragmentConfig.legalPrivacyTextResId!!)
            )

        }
    }

    /**
     * Phone focus-out needs no action on this screen.
     */
    override fun onPhoneFocusOut(newText: CharSequence?, wasAutofilled: Boolean) = Unit

    /**
     * Only the validity is kept. The number itself is read from the view when Continue submits.
     */
    override fun phoneNumberChanged(valid: Boolean, country: Country?, unformattedPhoneNumberWithCountryCode: String?) {
        viewModel.isPhoneValid = valid
        updateValidationState()
    }

    /**
     * Returns the last validity reported by phoneNumberChanged.
     */
    override fun handlePhoneEditorAction(actionItem: BaseAuthorizationClientActivityFragment.EditFieldType): Boolean {
        return viewModel.isPhoneValid
    }

    /**
     * Any non-empty password counts as valid; nothing else about it is checked here.
     */
    override fun passwordDidChange(isEmpty: Boolean) {
        viewModel.isPasswordValid = !isEmpty
        updateValidationState()
    }

    /**
     * The keyboard's Go action submits exactly as the Continue button does.
     */
    override fun shouldHandleGoAction(): Boolean = true

    override fun handleGoAction() {
        onContinue()
    }

    private fun onContinue() {
        // The keyboard is dismissed and the tap recorded before the progress dialog opens and the
        // request starts.
        authorizationClientActivityInteraction?.dismissKeyboard()

        metricsContext.broadcastTap(CONTINUE_BUTTON_METRICS_ID)

        showProgressDialog(R.string.updating_info)

        // Each argument is null when its input is not configured or is blank. The email is gated
        // on isEmailDisplayed rather than on emailContactInfoField, so an email copied from the
        // user ID is sent too. The password goes only when required. For example, a present but
        // blank phone with user ID "jdoe" sends a null phone and "jdoe".
        viewModel.collectContactInfoAsync(
            authorizationClient.httpClient,
            if (phoneContactInfoField == null) null else
                if (requireView().findViewById<PhoneInputView>(R.id.phoneInputView).unformattedNumberWithCountryCode.isNullOrBlank()) null else
                    requireView().findViewById<PhoneInputView>(R.id.phoneInputView).unformattedNumberWithCountryCode,
            if (usernameContactInfoField == null) null else
                if (requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).text.isBlank()) null else
                    requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).text,
            if (viewModel.isEmailDisplayed.value == true) {
                if (requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).text.isBlank()) null else
                    requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).text
            } else null,
            if (!viewModel.isPasswordRequired) null else
                requireView().findViewById<PasswordInputView>(R.id.passwordInputView).passwordValue
        )
    }

    private fun validateAllFields(): Boolean {

        // The password check below is skipped unless a password has been required.
        val shouldHidePasswordInput = !(viewModel.isPasswordRequired)

        var allFieldsValid = true

        // absent, or optional and left blank
        val usernameIsEmpty = usernameContactInfoField == null ||
                (!usernameContactInfoField!!.isRequired &&
                        requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).text.isBlank())

        val phoneIsEmpty = phoneContactInfoField == null ||
                (!phoneContactInfoField!!.isRequired &&
                        requireView().findViewById<PhoneInputView>(R.id.phoneInputView).unformattedNumberWithCountryCode.isNullOrBlank())

        val emailIsEmpty = emailContactInfoField == null ||
                (!emailContactInfoField!!.isRequired &&
                        requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).text.isBlank())

        // nothing to submit
        if (usernameIsEmpty && phoneIsEmpty && emailIsEmpty) {
            return false
        }

        // Every present input is validated before the results are combined, so each one shows its
        // own error state instead of stopping at the first failure. Validating the email can also
        // reveal the confirm input.
        if (phoneContactInfoField != null) {
            requireView().findViewById<PhoneInputView>(R.id.phoneInputView).validate()
            allFieldsValid = allFieldsValid && requireView().findViewById<PhoneInputView>(R.id.phoneInputView).isValid
        }
        if (usernameContactInfoField != null) {
            requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).validate()
            allFieldsValid =
                allFieldsValid && requireView().findViewById<ValidatedEditText>(R.id.usernameValidatedEditText).isValid
        }
        // Email is checked whenever it is displayed, which includes the case copied from the user
        // ID. The confirm input is checked only while it is visible.
        if (viewModel.isEmailDisplayed.value == true) {
            requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).validate()
            allFieldsValid =
                allFieldsValid && requireView().findViewById<ValidatedEditText>(R.id.emailValidatedEditText).isValid
            if (viewModel.isConfirmEmailDisplayed.value == true) {
                requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).validate()
                allFieldsValid =
                    allFieldsValid && requireView().findViewById<ValidatedEditText>(R.id.confirmEmailValidatedEditText).isValid
            }
        }

        // For example, a required but empty password yields false even when every contact input
        // passes.
        allFieldsValid = allFieldsValid && (shouldHidePasswordInput || viewModel.isPasswordValid)
        return allFieldsValid
    }

    private fun updateValidationState() {
        // This is the only place Continue's enabled state is set. It is called from every
        // afterValidation hook and from the phone and password delegate callbacks.
        viewModel.isContinueEnabled.value = validateAllFields()
    }

    private fun onCollectContactInfoComplete(updatedContactInfo: CollectContactInfoChallengeViewModel.ContactInfo) {
        metricsContext.broadcastApiEvent(MetricsEventName.COLLECT_CONTACT_INFO_SUCCESS)

        // Only the non-null returned values overwrite the stored username and recovery phone. The
        // email is not stored here.
        authorizationClient.secureData.transactionAsync { val secureDataTransaction = this
            if (updatedContactInfo.username != null) {
                secureDataTransaction.username = updatedContactInfo.username
            }
            if (updatedContactInfo.phoneNumber != null) {
                secureDataTransaction.recoveryPhoneNumber = updatedContactInfo.phoneNumber
            }
        }

        // A code check follows only when a Phone field exists and its input reports verification
        // as required or forced. The progress dialog is closed first because the sub-challenge
        // takes over. Otherwise the challenge passes at once.
        if (phoneContactInfoField != null && (requireView().findViewById<PhoneInputView>(R.id.phoneInputView).isVerificationRequired || requireView().findViewById<PhoneInputView>(R.id.phoneInputView).isVerificationForced)) {
            dismissProgressDialog()

            addSubChallengeFragment(OneTimePasswordChallengeFragment.newInstance(
                OneTimePasswordChallengeFragment.Config(
                    SignInChallengeCodeSender(
                        SMSConfirmationType().apply {
                            // The code sender shows the phone input's formatted national number as
                            // its destination.
                            maskedDestination = requireView().findViewById<PhoneInputView>(R.id.phoneInputView).formattedNationalNumber
                        },
                        null,
                        false
                    ),
                    SignInChallengeCodeVerifier(
                        false
                    ),
                    EditBehaviour.NotEditable
                )
            ))
        } else {
            notifyChallengePassed()
        }
    }

    /**
     * A passed code check completes this challenge as well.
     */
    override fun onSubChallengePassed() {
        notifyChallengePassed()
    }

    /**
     * A failed code check removes the sub-challenge fragment instead of failing this challenge.
     */
    override fun onSubChallengeFailed() {
        removeSubChallengeFragment()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        notifyAdditionalChallengeRequired(additionalChallenge)
    }

    private fun handleAsyncError(exception: Exception) {
        metricsContext.broadcastError(
            MetricsEventName.COLLECT_CONTACT_INFO_FAILURE,
            javaClass.`package`?.name,
            exception
        )

        dismissProgressDialog()

        // A DUPLICATE_USER service error shows the server's message with no title. Every other
        // error gets the default_error title with the exception's localized message.
        val errorMessage: String?
        val errorTitle: String?

        if (exception is IUSServiceException &&
            exception.errorType == IdentityServerException.IdentityServerErrorType.DUPLICATE_USER) {
            errorTitle = null
            errorMessage = exception.localizedMessage
        } else {
            errorTitle = getString(R.string.default_error)
            errorMessage = exception.localizedMessage
        }

        // Closing the dialog clears isInProgress and re-evaluates Continue so the user can try
        // again.
        showCancelableDialog(errorTitle, errorMessage) {
            viewModel.isInProgress.value = false
            updateContinueButtonEnabled()
        }

        // CURRENT_PASSWORD_REQUIRED asks the view model for a password immediately. The
        // passwordRequiredEvent observer in onCreate is what reveals the password input.
        if (exception is IUSServiceException &&
            exception.errorType == IdentityServerException.IdentityServerErrorType.CURRENT_PASSWORD_REQUIRED) {
            viewModel.requirePassword(PasswordRequirementType.Immediately)
        }
    }

    companion object {
        const val CONTINUE_BUTTON_METRICS_ID = "Continue Button"

        /**
         * Use this factory rather than the constructor. fragmentConfig must be set before
         * onCreate, because the lazy fields and lifecycle methods read it.
         */
        fun newInstance(config: Config): CollectContactInfoChallengeFragment {
            return CollectContactInfoChallengeFragment().apply {
                fragmentConfig = config
            }
        }
    }
}

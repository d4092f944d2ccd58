/*
 * Collects a phone number for the countries in SMS_COUNTRIES and, on Continue or a valid keyboard
 * action, starts a one-time-password sub-challenge that texts a code to that number. The phone
 * input reports edits through PhoneInputDelegate callbacks, which refresh the hint and toggle
 * Continue. Sub-challenge results come back through the onSubChallenge overrides: a pass or an
 * additional-challenge request goes to the parent, while a failure removes the sub-challenge and
 * re-enables Continue. Config carries an optional learn-more URL that is appended to the
 * description as a link.
 */
package com.intuit.spc.authorization.ui.challenge.phoneproofing

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import androidx.core.text.HtmlCompat
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.mfa.data.SmsOowConfirmationType
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.SignInChallengeCodeSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.PhoneInputUtil

class PhoneProofingChallengeFragment :
    BaseChallengeWithSubChallengesFragment<PhoneProofingChallengeFragment.Config>(),
    PhoneInputDelegate {

    companion object {

        /**
         * Sets both the allowed countries and, through first(), the default country; onViewCreated
         * force-unwraps the lookup of that first code, so it must resolve to a Country.
         */
        private val SMS_COUNTRIES = listOf("US")

        fun newInstance(config: Config): PhoneProofingChallengeFragment {
            return PhoneProofingChallengeFragment().apply {
                // The config is set as a property on the new instance rather than passed to a
                // constructor, and onViewCreated reads it back.
                fragmentConfig = config
            }
        }
    }

    /**
     * Parcelled by hand, with the single nullable string written and read in the same position;
     * any added field must be written and read in the same order in writeToParcel and
     * createFromParcel.
     */
    data class Config(
        val learnMoreUrl: String?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(learnMoreUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {

                override fun createFromParcel(parcel: Parcel): Config {
                    return Config(parcel.readString())
                }

                override fun newArray(size: Int): Array<Config?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override val initialChallengeLayout = R.layout.fragment_challenge_phone_proofing

    /**
     * Lazy, so authorizationClient is only read on first use (screen load, focus-out or back tap),
     * not at construction; both force-unwraps and the cast require a client that is an
     * AuthorizationClientInternal by then.
     */
    private val metricsContext by lazy {
        MetricsContext(
            screenId = MetricsScreenId.PHONE_PROOFING.value,
            offeringId = authorizationClient!!.offeringId,
            userIdPseudonym = UserIdPseudonym.getUserIdPseudonym(authorizationClient!! as AuthorizationClientInternal)
        )
    }

    /**
     * Holds the most recent OTP sub-challenge; each start replaces it.
     */
    private var smsOowChallengeFragment: OneTimePasswordChallengeFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A saved state means the fragment is being recreated, so the load event is sent only on a
        // fresh creation.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }

        val defaultCountry = PhoneInputUtil.countryFromIso2Code(context, SMS_COUNTRIES.first())!!
        updatePhoneFieldPlaceholderText(defaultCountry)

        val learnMoreUrl = fragmentConfig.learnMoreUrl

        // A null or blank URL gives the bare message; otherwise an anchor with the learn-more text
        // is appended, producing message, a space, then the link.
        val description = if (learnMoreUrl.isNullOrBlank()) {
            getString(R.string.phone_proofing_message)
        } else {
            getString(R.string.phone_proofing_message) + " <a href=\"" + fragmentConfig.learnMoreUrl + "\">" + getString(R.string.phone_proofing_learn_more) + "</a>"
        }

        requireView().descriptionTextView.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Needed for the anchor produced by fromHtml to respond to taps.
        requireView().descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
        CommonUtil.applyDefensiveURLSpan(requireView().descriptionTextView, authorizationClientActivityInteraction, true)

        requireView().phoneInputView.delegate = this
        requireView().phoneInputView.isRequired = true
        requireView().phoneInputView.isMessagingRateTextDisplayed = false
        requireView().phoneInputView.isVerificationAllowed = false
        // Restricts the picker before selecting the default, so the selected country lies in the
        // allowed list.
        requireView().phoneInputView.setAppDefinedAllowedCountryIso2Codes(SMS_COUNTRIES)
        requireView().phoneInputView.selectCountry(defaultCountry)
        requireView().phoneInputView.screenId = "Phone Proofing"
        requireView().phoneInputView.offeringId = getOfferingId()
        requireView().phoneInputView.userIdPseudonym = getUserIdPseudonym()
        requireView().phoneInputView.title = getString(R.string.phone_proofing_label)

        requireView().continueButton.setOnClickListener {
            startSmsOowChallenge()
        }
    }

    private fun updatePhoneFieldPlaceholderText(selectedCountry: Country?) {
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Builds a sample number for the country's ISO-2 code with PhoneNumberUtil and formats it
        // nationally, so the hint shows the local number layout.
        val exampleMobileNumberString = phoneUtil.format(
            phoneUtil.getExampleNumber(selectedCountry?.iso2),
            PhoneNumberUtil.PhoneNumberFormat.NATIONAL
        )

        requireView().phoneInputView.editText.hint = "${getString(R.string.phone_proofing_hint)} $exampleMobileNumberString"
    }

    override fun onSubChallengePassed() {
        notifyChallengePassed()
    }

    /**
     * Undoes the disabling done in startSmsOowChallenge and drops the OTP fragment, letting the
     * user edit the number and retry.
     */
    override fun onSubChallengeFailed() {
        setContinueButtonEnabled(true)
        removeSubChallengeFragment()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        notifyAdditionalChallengeRequired(additionalChallenge)
    }

    /**
     * Called on each edit; Continue stays enabled only while the number is valid, and the hint
     * follows the chosen country.
     */
    override fun phoneNumberChanged(isValid: Boolean, country: Country?, phoneNumber: String?) {
        updatePhoneFieldPlaceholderText(country)
        setContinueButtonEnabled(isValid)
    }

    override fun onPhoneFocusOut(currentText: CharSequence?, autoFilled: Boolean) {
        metricsContext.broadcastFieldFocusOut("Phone Proofing Edit Phone", CommonUtil.getAnalyticsElementValue(currentText), autoFilled)
    }

    /**
     * Returning false when the number is invalid leaves the editor action unhandled here.
     */
    override fun handlePhoneEditorAction(fldType: BaseAuthorizationClientActivityFragment.EditFieldType?): Boolean {
        if (requireView().phoneInputView.isValid) {
            startSmsOowChallenge()
            return true
        } else {
            return false
        }
    }

    /**
     * The base handling runs first, then the cancel tap is recorded.
     */
    override fun backButtonClicked(backButton: ImageButton) {
        super.backButtonClicked(backButton)
        metricsContext.broadcastTap("Cancel")
    }

    private fun startSmsOowChallenge() {
        // Disabled first so repeated taps cannot start a second challenge; only
        // onSubChallengeFailed turns it back on.
        setContinueButtonEnabled(false)

        val smsOowConfirmationType = SmsOowConfirmationType().apply {
            // The masked destination uses the formatted national number, while the sender below
            // receives the unformatted number.
            maskedDestination = requireView().phoneInputView.formattedNationalNumber
        }

        val sender = SignInChallengeCodeSender(smsOowConfirmationType, requireView().phoneInputView.unformattedNumber, false)
        val verifier = SignInChallengeCodeVerifier(false)

        smsOowChallengeFragment = OneTimePasswordChallengeFragment.newInstance(OneTimePasswordChallengeFragment.Config(
            oneTimePasswordSender = sender,
            oneTimePasswordVerifier = verifier,
            editBehaviour = EditBehaviour.BackOut
        ))

        addSubChallengeFragment(smsOowChallengeFragment!!)
    }

    private fun setContinueButtonEnabled(shouldEnable: Boolean) {

        if (shouldEnable) {
            requireView().continueButton.alpha = 1f
        } else {
            // getFraction with base and parent base 1 returns the raw fraction, used as the dimmed
            // alpha of the disabled state.
            requireView().continueButton.alpha = resources.getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
        }

        requireView().continueButton.isEnabled = shouldEnable
    }
}

/**
 * These getters call findViewById on each access, so every requireView().x repeats the lookup.
 */
private val View.descriptionTextView: android.widget.TextView get() = findViewById(R.id.descriptionTextView)
private val View.phoneInputView: PhoneInputView get() = findViewById(R.id.phoneInputView)
private val View.continueButton: android.widget.Button get() = findViewById(R.id.continueButton)

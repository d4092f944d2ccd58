/*
 * Runs a sign-in or step-up by calling evaluate_auth again and again: each result either ends the
 * challenge or picks one sub-challenge fragment to show. When that sub-challenge passes,
 * evaluate_auth runs again, so the loop goes on until it returns Passed or an error ends it. The
 * view model owns the async call, the result event and the user identifier info, so they outlive a
 * recreated fragment; onCreate subscribes before it starts the first call. The Config's context
 * (sign-in, identifier-first sign-in or step-up) decides restricted mode, client credentials and
 * whether a help link is passed on.
 */
package com.intuit.spc.authorization.ui.challenge.evaluateauth

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.CaptchaCanceledException
import com.intuit.spc.authorization.handshake.internal.http.data.UserIdentifierInfo
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.handshake.internal.http.requests.EvaluateAuthResult
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.getSingleConfirmationTypeFromChallengeOption
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.challengeoptionslist.ChallengeOptionsListFragment
import com.intuit.spc.authorization.ui.challenge.collectcontactinfo.CollectContactInfoChallengeFragment
import com.intuit.spc.authorization.ui.challenge.collectcontactinfo.ContactInfoField
import com.intuit.spc.authorization.ui.challenge.collectcontactinfo.PasswordRequirementType
import com.intuit.spc.authorization.ui.challenge.collectcontactinfo.VerificationType
import com.intuit.spc.authorization.ui.challenge.consent.ConsentChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.GoogleAuthenticatorSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.SignInChallengeCodeSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.challenge.phoneproofing.PhoneProofingChallengeFragment
import com.intuit.spc.authorization.ui.challenge.selectaccount.SelectAccountChallengeFragment
import com.intuit.spc.authorization.ui.challenge.updatepassword.UpdatePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.verifypassword.VerifyPasswordChallengeFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.AccountIdentifier
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierType

import kotlinx.parcelize.Parcelize

/**
 * A [BaseChallengeWithSubChallengesFragment] that is responsible for handling all the sub-challenges
 * that can occur during sign-in or step-up in the order prescribed by the response from evaluate_auth.
 */
class EvaluateAuthChallengeFragment : BaseChallengeWithSubChallengesFragment<EvaluateAuthChallengeFragment.Config>() {
	companion object {
		/**
		 * Create a new instance of a [EvaluateAuthChallengeFragment].
		 * @param config The config for this fragment.
		 * @return A new instance of [EvaluateAuthChallengeFragment].
		 */
		fun newInstance(config: Config): EvaluateAuthChallengeFragment =
			EvaluateAuthChallengeFragment().apply {
				// Set right after construction, before any lazy member below reads fragmentConfig.
				fragmentConfig = config
			}
	}

	/**
	 * This object holds the configuration parameters for this fragment.
	 * @property targetAal The target AAL.
	 * @property policies Optional list of precondition policies.
	 * @property updatePasswordFlow Enum indicating whether the password is being updated, reset, or if the user should be blocked from updating/resetting the password.
	 * @property evaluateAuthContext The context in which evaluate_auth is being invoked.
	 * @property initialEvaluateAuthResult The result of the first call to evaluate_auth (if one was already done and the result is available).
	 * @property accountIdentifier The identifier for the account that is signing in, stepping up, etc.
	 * @property accountExclusionFilter The filter for excluding accounts from the select account challenge.
	 * @property legalPrivacyTextResId If not null, this is the resource ID for the legal and privacy text to use instead of the default Terms of Service text.
	 */
	@Parcelize
	data class Config(
		val targetAal: Int?,
		val policies: List<Policy>? = null,
		val updatePasswordFlow: UpdatePasswordFlow,
		val evaluateAuthContext: EvaluateAuthContext,
		val initialEvaluateAuthResult: EvaluateAuthResult? = null,
		val accountIdentifier: AccountIdentifier? = null,
		val accountExclusionFilter: AccountFilter? = null,
		val legalPrivacyTextResId: Int? = null,
	) : Parcelable

	/**
	 * ViewModelProvider(this) scopes the model to this fragment, so the initial-call flag and the
	 * pending result survive a configuration change while the fragment object is rebuilt.
	 */
	private val evaluateAuthChallengeModel by lazy { ViewModelProvider(this).get(EvaluateAuthChallengeModel::class.java) }

	/**
	 * True for SIGN_IN and IDENTIFIER_FIRST_SIGN_IN and false for every other context, such as
	 * STEP_UP; it also tells the consent fragment whether this is a sign-in.
	 */
	private val isSignIn by lazy {
		fragmentConfig.evaluateAuthContext == EvaluateAuthContext.SIGN_IN ||
			fragmentConfig.evaluateAuthContext == EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN
	}

	private val isIdentifierFirstSignIn by lazy {
		fragmentConfig.evaluateAuthContext == EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN
	}

	/**
	 * Restricted mode is forced only in sign-in contexts; the same value goes to evaluate_auth
	 * and, as isTokenRestricted, to both update-password fragments.
	 */
	private val forceRestrictedModeWhenChallengePresent by lazy { isSignIn }

	private val learnMoreUrl by lazy {
		// Only STEP_UP gets a help link; every other context yields null, so downstream fragments
		// get no link unless a branch passes its own.
		if (fragmentConfig.evaluateAuthContext == EvaluateAuthContext.STEP_UP) {
			"https://help.example/questions/update-phone-or-password"
		} else null
	}

	/**
	 * Left at zero; this fragment has no layout of its own and shows content only through the
	 * sub-challenge fragments it adds.
	 */
	override val initialChallengeLayout: Int = 0

	// Client credentials are used only for identifier-first sign-in when no access token is stored yet
	private val useClientCredentials
		get() = isIdentifierFirstSignIn && authorizationClient.secureData.transactionBlocking { accessToken } == null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Registered before any call starts, so a result posted by the model, including one
		// finished while the fragment was being recreated, reaches onEvaluateAuthComplete.
		evaluateAuthChallengeModel.evaluateAuthEvent.observe(this) { result -> onEvaluateAuthComplete(result) }

		// The flag lives in the view model, so the first evaluate_auth happens once per model; a
		// recreated fragment only re-observes instead of repeating the request.
		if (!evaluateAuthChallengeModel.didPerformInitialEvaluateAuth) {
			evaluateAuthChallengeModel.didPerformInitialEvaluateAuth = true

			val initialEvaluateAuthResult = fragmentConfig.initialEvaluateAuthResult
			// When the caller already holds a result, it goes straight to the handler, with no
			// progress dialog and no network call.
			if (initialEvaluateAuthResult != null) {
				onEvaluateAuthComplete(AsyncResult.Success(initialEvaluateAuthResult))
			} else {
				// The dialog is dismissed in onEvaluateAuthComplete on ChallengeRequired and on
				// Error; the Passed branch does not dismiss it here.
				showProgressDialog()
				evaluateAuthAsync(useClientCredentials)
			}
		}
	}

	/**
	 * Each call site reads the useClientCredentials getter fresh, so the stored-token check is
	 * redone before every evaluate_auth request.
	 */
	private fun evaluateAuthAsync(useClientCredentials: Boolean) = evaluateAuthChallengeModel.evaluateAuthAsync(
		authorizationClient,
		fragmentConfig.targetAal,
		fragmentConfig.policies,
		authorizationClient.configurationUtil.redirectUrl,
		forceRestrictedModeWhenChallengePresent,
		useClientCredentials
	)

	/**
	 * Attach an observer to the user identifier info from evaluate_auth.
	 * @param lifecycleOwner The lifecycle owner to attach the observer to.
	 * @param observer The observer to attach.
	 */
	fun observeUserIdentifierInfo(lifecycleOwner: LifecycleOwner, observer: Observer<in UserIdentifierInfo>) {
		// In this class, userIdentifierInfo is set only on a Passed result, so observers get a
		// value only once the whole challenge has passed.
		evaluateAuthChallengeModel.userIdentifierInfo.observe(lifecycleOwner, observer)
	}

	/**
	 * Passed publishes the identifier info and ends the challenge. ChallengeRequired swaps in the
	 * next sub-challenge. A canceled captcha fails at once, and any other error shows a dialog
	 * whose dismissal reports the failure. Any other Success result does nothing.
	 */
	private fun onEvaluateAuthComplete(result: AsyncResult<EvaluateAuthResult>) {
		if (result is AsyncResult.Success) {
			if (result.result is EvaluateAuthResult.Passed) {
				evaluateAuthChallengeModel.userIdentifierInfo.value = result.result.userIdentifierInfo
				notifyChallengePassed()
			} else if (result.result is EvaluateAuthResult.ChallengeRequired) {
				// Kept apart from the observable userIdentifierInfo; only
				// getChallengeFragmentForChallengeOptions reads it, to build the account
				// identifier.
				evaluateAuthChallengeModel.temporaryUserIdentifierInfo = result.result.userIdentifierInfo
				dismissProgressDialog()
				// The previous sub-challenge is removed before the next is added, so only one is
				// on screen after each round.
				removeSubChallengeFragment()
				addSubChallengeFragment(getChallengeFragmentForChallengeOptions(result.result.challengeOptions))
			}
		} else if (result is AsyncResult.Error) {
			dismissProgressDialog()
			if (result.exception is CaptchaCanceledException) notifyChallengeFailed()
			else showCancelableDialog(getString(R.string.default_error), result.exception.localizedMessage) { notifyChallengeFailed() }
		}
	}

	private fun getChallengeFragmentForChallengeOptions(
		challengeOptions: List<ChallengeOption>
	): BaseChallengeFragment<*> {
		// A username from evaluate_auth becomes a USERNAME identifier that keeps the config's
		// isUserInput flag, or false if there is no config identifier. Without a username, the
		// config identifier is used, which may be null.
		val identifier = evaluateAuthChallengeModel.temporaryUserIdentifierInfo?.username?.let { username ->
			AccountIdentifier(username, IdentifierType.USERNAME, fragmentConfig.accountIdentifier?.isUserInput ?: false)
		} ?: fragmentConfig.accountIdentifier

		// singleOrNull gives null both for an empty list and for two or more options, so both show
		// the options list; for example [PASSWORD, SMS_OTP] gives the list and [PASSWORD] gives
		// the password screen. A single option with a null type throws.
		return when (val challengeOption = challengeOptions.singleOrNull()) {
			null -> ChallengeOptionsListFragment.newInstance(
				ChallengeOptionsListFragment.Config(
					challengeOptions,
					SignInChallengeCodeVerifier(useClientCredentials),
					identifier,
					useClientCredentials,
					forgotPasswordGoesToAccountRecovery = fragmentConfig.evaluateAuthContext != EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN,
					learnMoreUrl,
					fragmentConfig.legalPrivacyTextResId,
				)
			)
			else -> when (challengeOption.type ?: throw Exception("Invalid challenge type")) {
				AuthChallenge.PASSWORD -> VerifyPasswordChallengeFragment.newInstance(
					VerifyPasswordChallengeFragment.Config(
						identifier,
						learnMoreUrl,
						fragmentConfig.legalPrivacyTextResId,
						forgotPasswordGoesToAccountRecovery = fragmentConfig.evaluateAuthContext != EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN,
						useClientCredentials,
					)
				)
				// Arriving as the only option, CAPTCHA, POST_AUTH_CHALLENGES, IDENTITY_PROOFING
				// and VOICE_OOW throw; the throw happens inside onEvaluateAuthComplete, not as an
				// AsyncResult.Error.
				AuthChallenge.CAPTCHA -> throw Exception("Invalid challenge type")
				AuthChallenge.POST_AUTH_CHALLENGES -> throw Exception("Invalid challenge type")
				AuthChallenge.SMS_OTP,
				AuthChallenge.VOICE_OTP,
				AuthChallenge.EMAIL_OTP,
				AuthChallenge.TIME_BASED_OTP -> {
					// The confirmation type comes from the option, and a value that is not a
					// ConfirmationCodeEntryType throws. An authenticator type gets a sender
					// without the client-credentials flag, while every other type passes it on.
					// The code target cannot be edited.
					val sender = when (val type = getSingleConfirmationTypeFromChallengeOption(challengeOption, context) as? ConfirmationCodeEntryType ?: throw Exception("")) {
						is GoogleAuthenticatorConfirmationType -> GoogleAuthenticatorSender(type)
						else -> SignInChallengeCodeSender(type, null, useClientCredentials)
					}
					OneTimePasswordChallengeFragment.newInstance(
						OneTimePasswordChallengeFragment.Config(sender, SignInChallengeCodeVerifier(useClientCredentials), EditBehaviour.NotEditable)
					)
				}
				AuthChallenge.IDENTITY_PROOFING -> throw Exception("Invalid challenge type")
				// Phone proofing gets its help link from the authorization client, not from
				// learnMoreUrl.
				AuthChallenge.SMS_OOW -> PhoneProofingChallengeFragment.newInstance(
					PhoneProofingChallengeFragment.Config(authorizationClient.phoneProofingHelpUrlInternal)
				)
				AuthChallenge.VOICE_OOW -> throw Exception("Invalid challenge type")
				// Uses the caller's updatePasswordFlow, whereas COLLECT_PASSWORD below always uses
				// COLLECT and also passes learnMoreUrl.
				AuthChallenge.PASSWORD_RESET -> UpdatePasswordChallengeFragment.newInstance(
					UpdatePasswordChallengeFragment.Config(
						fragmentConfig.updatePasswordFlow,
						challengeOption.accompaniedChallenges,
						null,
						isTokenRestricted = forceRestrictedModeWhenChallengePresent,
						null,
						legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId,
					)
				)
				// Even alone, CARE and AR_OOW_KBA go through the options list, which gets the full
				// options list.
				AuthChallenge.CARE,
				AuthChallenge.AR_OOW_KBA -> ChallengeOptionsListFragment.newInstance(
					ChallengeOptionsListFragment.Config(
						challengeOptions,
						SignInChallengeCodeVerifier(useClientCredentials),
						identifier,
						useClientCredentials,
						forgotPasswordGoesToAccountRecovery = fragmentConfig.evaluateAuthContext != EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN,
						learnMoreUrl,
						fragmentConfig.legalPrivacyTextResId,
					)
				)
				// Fixed consent key and string resources; isSignIn is the only value here that
				// depends on the context.
				AuthChallenge.CONSENT_7216_TY18 -> ConsentChallengeFragment.newInstance(
					ConsentChallengeFragment.Config(
						ConsentType.INTUIT_BRANDING,
						"CONSENT_7216_TY18",
						R.string.irs_consent_7216_title,
						R.string.irs_consent_7216_body,
						R.string.consent_challenge_agree,
						R.string.consent_challenge_decline,
						isSignIn
					)
				)
				AuthChallenge.COLLECT_PASSWORD -> UpdatePasswordChallengeFragment.newInstance(
					UpdatePasswordChallengeFragment.Config(
						UpdatePasswordFlow.COLLECT,
						challengeOption.accompaniedChallenges,
						null,
						isTokenRestricted = forceRestrictedModeWhenChallengePresent,
						learnMoreUrl = learnMoreUrl,
						legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId,
					)
				)
				// Both phone types ask for a required phone; only the CONFIRM variant makes
				// verification REQUIRED, and the other uses DEFAULT.
				AuthChallenge.COLLECT_RECOVERY_PHONE,
				AuthChallenge.COLLECT_CONFIRM_RECOVERY_PHONE -> createCollectContactInfoChallengeFragment(
					challengeOption.accompaniedChallenges,
					getString(R.string.step_up_add_phone_title),
					getString(R.string.step_up_add_phone_message),
					metricsScreenId = MetricsScreenId.ADD_PHONE,
					setOf(ContactInfoField.Phone(isRequired = true, verificationType = if (challengeOption.type == AuthChallenge.COLLECT_CONFIRM_RECOVERY_PHONE) VerificationType.REQUIRED else VerificationType.DEFAULT)),
					learnMoreUrl
				)
				// Email and phone are both optional, and the phone is never verified.
				AuthChallenge.COLLECT_RECOVERY_EMAIL_OR_PHONE -> createCollectContactInfoChallengeFragment(
					challengeOption.accompaniedChallenges,
					getString(R.string.step_up_update_info_title),
					getString(R.string.step_up_update_info_message),
					metricsScreenId = MetricsScreenId.ADD_EMAIL_OR_PHONE,
					setOf(ContactInfoField.Email(isRequired = false, true), ContactInfoField.Phone(isRequired = false, verificationType = VerificationType.NONE)),
					learnMoreUrl
				)
				AuthChallenge.COLLECT_RECOVERY_EMAIL -> createCollectContactInfoChallengeFragment(
					challengeOption.accompaniedChallenges,
					getString(R.string.step_up_add_email_title),
					getString(R.string.step_up_add_email_message),
					metricsScreenId = MetricsScreenId.ADD_EMAIL,
					setOf(ContactInfoField.Email(isRequired = true, true)),
					learnMoreUrl
				)
				// Uses its own fixed help link instead of learnMoreUrl, so this screen has one in
				// every context; the message is formatted with the app label.
				AuthChallenge.USERNAME_RESET -> createCollectContactInfoChallengeFragment(
					challengeOption.accompaniedChallenges,
					getString(R.string.step_up_update_username_title),
					getString(R.string.step_up_update_username_message, getApplicationName()),
					metricsScreenId = MetricsScreenId.UPDATE_USER_ID,
					setOf(ContactInfoField.Username(isRequired = true)),
					"https://help.example/questions/update-username"
				)
				// The exclusion filter from the config may be null.
				AuthChallenge.SELECT_ACCOUNT -> SelectAccountChallengeFragment.newInstance(
					fragmentConfig.accountExclusionFilter
				)
			}
		}
	}

	/**
	 * Returns the app's label from the package manager; a null context or a thrown exception falls
	 * back to the literal text, and the exception is logged first.
	 */
	private fun getApplicationName(): String =
		context?.let {
			try {
				it.applicationInfo.loadLabel(it.packageManager).toString()
			} catch (exception: Exception) {
				Logger.getInstance().log(exception)
				null
			}
        } ?: "This app"

	private fun createCollectContactInfoChallengeFragment(
		accompaniedChallenges: List<ChallengeOption>?,
		title: String,
		message: String,
		metricsScreenId: MetricsScreenId,
		fields: Set<ContactInfoField>,
		learnMoreUrl: String?,
	): CollectContactInfoChallengeFragment {
		// Only the first accompanied PASSWORD challenge counts. A grace period of 30000 gives
		// AfterMillis(30000) and 0 or a negative value gives Immediately. A null list, no PASSWORD
		// entry or a null grace period gives None.
		val passwordDelay = accompaniedChallenges
			?.firstOrNull { it.type == AuthChallenge.PASSWORD }
			?.gracePeriodMillis
		val passwordHandling = when {
			// If no password is required, don't request it
			passwordDelay == null -> PasswordRequirementType.None
			// If a delay is specified, no password is required until after the delay is elapsed
			passwordDelay > 0 -> PasswordRequirementType.AfterMillis(passwordDelay)
			// If no delay is specified, a password is required immediately
			else -> PasswordRequirementType.Immediately
		}
		// Every collect-contact screen carries the config's legal text resource; the title,
		// message, fields and link come from the caller.
		return CollectContactInfoChallengeFragment.newInstance(
			CollectContactInfoChallengeFragment.Config(
				title,
				message,
				metricsScreenId = metricsScreenId,
				fields,
				passwordHandling,
				learnMoreUrl,
				legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId
			)
		)
	}

	/**
	 * Each passed sub-challenge asks evaluate_auth again; the result then either replaces the
	 * sub-challenge or ends the whole challenge. No progress dialog is shown for these calls.
	 */
	override fun onSubChallengePassed() {
		evaluateAuthAsync(useClientCredentials)
	}

	/**
	 * Failure of any sub-challenge fails the whole evaluate-auth challenge, with no retry.
	 */
	override fun onSubChallengeFailed() {
		notifyChallengeFailed()
	}

	override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
		// The sub-challenge is removed before anything else. Only PostAuthChallenges starts a new
		// evaluate_auth; for any other kind, the screen is left without a sub-challenge.
		removeSubChallengeFragment()
		when (additionalChallenge) {
			is AdditionalChallenge.PostAuthChallenges -> {
				evaluateAuthAsync(useClientCredentials)
			}
		}
	}
}

/*
 * Hosts the authorization flows in one activity: the intent chooses a flow type (sign-in when
 * absent) and an argument bundle, and onCreate turns them into the first screen through
 * createFirstFragment. A fragment lifecycle callback hands this activity to every
 * BaseAuthorizationClientActivityFragment before it attaches. Fragments then call back into it to
 * push screens, restart the flow, scroll, show dialogs, send local broadcasts or finish. The
 * authorization client is looked up again from the intent's identity slot on each call rather than
 * cached.
 */
package com.intuit.spc.authorization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.signin.SignInConfiguration
import com.intuit.spc.authorization.ui.signin.SignInFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierFirstSignInFragment
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration
import com.intuit.spc.authorization.ui.signup.SignUpFragment
import com.intuit.spc.authorization.ui.stepup.StepUpChallengeOrchestratorFragment
import com.intuit.spc.authorization.ui.stepup.StepUpConfiguration

/**
 * Hosts every screen of the sign-in, sign-up, step-up and captcha flows. The flow and its settings come in the
 * intent (see [AuthorizationClient.startAuthorizationClientActivity]); the outcome goes to the app as local broadcasts.
 */
open class AuthorizationClientActivity : AppCompatActivity(), AuthorizationClientActivityInteraction {

    private lateinit var scrollView: ScrollView
    private lateinit var backButton: ImageButton

    /**
     * Read lazily on first use; a missing extra, or one of another type, falls back to SIGN_IN.
     */
    private val flowType: BaseFlowConfiguration.FlowType by lazy {
        intent.getSerializableExtra(AuthorizationClientActivityInteraction.INTENT_AUTHORIZATION_FLOW_TYPE) as? BaseFlowConfiguration.FlowType
            ?: BaseFlowConfiguration.FlowType.SIGN_IN
    }

    /**
     * Shared by createFirstFragment and signUpInUpdateMode; each copies it into a new Bundle
     * before adding keys, so this cached bundle keeps the intent's original extras.
     */
    private val flowArguments: Bundle by lazy {
        intent.getBundleExtra(AuthorizationClientActivityInteraction.INTENT_FRAGMENT_ARGUMENTS) ?: Bundle()
    }

    /**
     * onFragmentPreAttached runs before the fragment attaches, so the interaction is set before
     * the fragment's own onAttach and onCreate.
     */
    private val fragmentInjector = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
            if (f is BaseAuthorizationClientActivityFragment) {
                f.setAuthorizationClientActivityInteraction(this@AuthorizationClientActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate because that call reattaches fragments restored from
        // saved state; registering later would leave them without the interaction. Passing true
        // also covers child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentInjector, true)
        super.onCreate(savedInstanceState)

        // FLAG_SECURE treats the window content as secure, which blocks screenshots and display on
        // non-secure screens.
        if (intent.getBooleanExtra(AuthorizationClientActivityInteraction.INTENT_WINDOW_MANAGER_FLAG_SECURE, false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.auth_activity_authorization_client)
        scrollView = findViewById(R.id.auth_scroll_view)
        backButton = findViewById(R.id.auth_back_button)
        // The back icon is shown unless the intent explicitly passes false.
        backButton.visibility =
            if (intent.getBooleanExtra(AuthorizationClientActivityInteraction.INTENT_SHOULD_DISPLAY_BACK_ICON, true)) View.VISIBLE else View.GONE
        backButton.setOnClickListener {
            val current = supportFragmentManager.findFragmentById(R.id.authorization_client_activity_fragment_container)
            // The current screen handles the tap first; other fragments fall back to the
            // activity's normal back handling.
            if (current is BaseAuthorizationClientActivityFragment) current.backButtonClicked(backButton) else onBackPressed()
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // screens, and adding another would stack a duplicate first screen.
        if (savedInstanceState == null) {
            val first = createFirstFragment()
            // No screen means there is nothing to show, so the activity closes before adding any
            // fragment.
            if (first == null) {
                Logger.getInstance().logError("No screen for flow $flowType")
                finish()
                return
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.authorization_client_activity_fragment_container, first, first.javaClass.name)
                .commit()
        }
    }

    override fun onDestroy() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentInjector)
        super.onDestroy()
    }

    /** The first screen of the flow. */
    protected open fun createFirstFragment(): Fragment? {
        // Every first screen built here gets ARG_NOT_FROM_APPKILL_RESTORE set to true on top of
        // the caller's arguments.
        val arguments = Bundle(flowArguments).apply { putBoolean(BaseAuthorizationClientActivityFragment.ARG_NOT_FROM_APPKILL_RESTORE, true) }
        return when (flowType) {
            BaseFlowConfiguration.FlowType.SIGN_IN -> {
                val configuration = SignInConfiguration(arguments)
                if (configuration.isIdentifierFirst) {
                    // The identifier-first config reads raw argument keys: every
                    // OneIntuitAccountLogoItem when the one-account flag is set (otherwise none),
                    // Google SSO off and the sign-up option on unless the caller says otherwise.
                    IdentifierFirstSignInFragment.newInstance(
                        IdentifierFirstSignInFragment.Config(
                            getApplicationDisplayName(),
                            if (arguments.getBoolean(BaseFlowConfiguration.ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE)) OneIntuitAccountLogoItem.values().toList() else emptyList(),
                            arguments.getBoolean("ARG_USE_GOOGLE_SSO", false),
                            arguments.getBoolean(SignInFragment.ARG_DISPLAY_SIGNUP_OPTION, true),
                            arguments.getParcelable(SignInFragment.ARG_ACCOUNT_IDENTIFIER_GROUP),
                            arguments.getParcelable(SignInFragment.ARG_ACCOUNT_EXCLUSION_FILTER),
                            arguments.getStringArrayList(BaseFlowConfiguration.ARG_PHONE_COUNTRIES_LIST_PROVIDED)
                        )
                    )
                } else {
                    SignInFragment.newInstance(configuration)
                }
            }
            BaseFlowConfiguration.FlowType.SIGN_UP -> SignUpFragment.newInstance(SignUpConfiguration(arguments))
            BaseFlowConfiguration.FlowType.STEP_UP -> {
                val configuration = StepUpConfiguration(arguments)
                // The target AAL comes from the client resolved through getAuthorizationClient, so
                // this throws if no client can be found.
                StepUpChallengeOrchestratorFragment.newInstance(
                    StepUpChallengeOrchestratorFragment.Config(getAuthorizationClient().targetAAL, configuration.policyNames)
                )
            }
            BaseFlowConfiguration.FlowType.RECAPTCHA -> {
                // A caller-supplied captcha flow type is kept; only a missing one defaults to
                // API_CAPTCHA.
                if (!arguments.containsKey(CaptchaFragment.ARG_CAPTCHA_FLOW_TYPE)) {
                    arguments.putSerializable(CaptchaFragment.ARG_CAPTCHA_FLOW_TYPE, CaptchaFragment.CaptchaFlowType.API_CAPTCHA)
                }
                CaptchaFragment.newInstance(CaptchaConfiguration(arguments))
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    //  AuthorizationClientActivityInteraction
    // ------------------------------------------------------------------------------------------

    override fun getAuthorizationClient(): AuthorizationClient {
        // Slot defaults to 0. Lookup order: the client for that slot, then the application's
        // default client if the application implements AuthorizationClientIntegration, otherwise
        // an IllegalStateException.
        val slot = intent.getIntExtra(AuthorizationClientActivityInteraction.INTENT_AUTHORIZED_IDENTITY_SLOT, 0)
        return AuthorizationClient.forIdentitySlot(slot)
            ?: (application as? AuthorizationClientIntegration)?.defaultAuthorizationClient
            ?: throw IllegalStateException("No authorization client for identity slot $slot")
    }

    override fun getBackButtonView(): View = backButton

    /**
     * A URL passed in the intent overrides the one from the client's configuration; the same rule
     * holds for the privacy URL below.
     */
    override fun getLicenseUrl(): String? =
        intent.getStringExtra(AuthorizationClientActivityInteraction.INTENT_LICENSE_URL)
            ?: getAuthorizationClient().configurationUtil.licenseAgreementUrl

    override fun getPrivacyUrl(): String? =
        intent.getStringExtra(AuthorizationClientActivityInteraction.INTENT_PRIVACY_URL)
            ?: getAuthorizationClient().configurationUtil.privacyStatementUrl

    /** The app's name as shown on the screens. */
    fun getApplicationDisplayName(): String =
        getAuthorizationClient().authorizationClientConfiguration?.applicationDisplayName
            ?: try {
                // Second fallback, after the configured display name: the installed package's
                // label; if the package lookup fails, the bundled default product name.
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                getString(R.string.default_product_name)
            }

    override fun pushFragmentOntoStack(nextFragment: Fragment, forceHideKeyboard: Boolean, scrollToTop: Boolean) {
        if (forceHideKeyboard) dismissKeyboard()
        // The replaced screen goes on the back stack, so back returns to it.
        // commitAllowingStateLoss lets navigation run after state is saved, at the risk of this
        // transaction being missing when the activity is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.authorization_client_activity_fragment_container, nextFragment, nextFragment.javaClass.name)
            .addToBackStack(nextFragment.javaClass.name)
            .commitAllowingStateLoss()
        if (scrollToTop) scrollToTop(false)
    }

    override fun dismissKeyboard() {
        // With no focused view there is no window token to hide the keyboard from.
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun scrollToTop(animated: Boolean) = scrollToYPosition(0, animated)

    override fun scrollToBottom(animated: Boolean) {
        // Uses the content child's height as the target; ScrollView clamps scrollTo to its maximum
        // offset, so overshooting lands at the bottom. No child gives 0.
        scrollToYPosition(scrollView.getChildAt(0)?.height ?: 0, animated)
    }

    override fun scrollToYPosition(yPosition: Int, animated: Boolean) {
        if (animated) scrollView.smoothScrollTo(0, yPosition) else scrollView.scrollTo(0, yPosition)
    }

    override fun <T> presentAlertDialog(arguments: Bundle?, targetFragment: T?, tag: String?) where T : Fragment, T : AlertDialogFragment.OnClickListener {
        // Showing a dialog after state is saved would throw, so the request is dropped.
        if (supportFragmentManager.isStateSaved) return
        val dialog = AlertDialogFragment()
        dialog.arguments = arguments
        if (targetFragment != null) {
            // The target fragment receives the dialog's button clicks; the type bound guarantees
            // it implements OnClickListener.
            @Suppress("DEPRECATION")
            dialog.setTargetFragment(targetFragment, 0)
        }
        dialog.show(supportFragmentManager, tag)
    }

    override fun signInAgain(reason: String?, clearAuthorizationState: Boolean) = signInAgain(reason, clearAuthorizationState, false)

    /**
     * Starts the flow over from its first screen (after an unrecoverable error).
     */
    override fun signInAgain(reason: String?, clearAuthorizationState: Boolean, additionalFlag: Boolean) {
        Logger.getInstance().logInfo("Sign in again: $reason")
        if (clearAuthorizationState) {
            // Sign-out is started with no completion handler and is not awaited; the cast selects
            // the overload that takes a SignOutCompletionHandler.
            getAuthorizationClient().signOutAsync(null as com.intuit.spc.authorization.handshake.SignOutCompletionHandler?)
        }
        // Clears the whole back stack at once so the new first screen is the only one; it then
        // replaces, rather than adds, the fragment still in the container. If no first screen is
        // built, the stack is already cleared and the current screen stays.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val first = createFirstFragment() ?: return
        supportFragmentManager.beginTransaction()
            .replace(R.id.authorization_client_activity_fragment_container, first, first.javaClass.name)
            .commitAllowingStateLoss()
    }

    override fun sendLocalBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /** Moves from sign-in to sign-up in account-update mode (an existing account gets its missing details). */
    override fun signUpInUpdateMode() {
        // Works on a copy of the flow arguments with the mode switched, pushed with the keyboard
        // hidden and scrolled to the top, so back returns to the sign-in screen.
        val configuration = SignUpConfiguration(Bundle(flowArguments))
        configuration.setSignUpMode(SignUpConfiguration.SignUpMode.ACCOUNT_UPDATE)
        pushFragmentOntoStack(SignUpFragment.newInstance(configuration), true, true)
    }

    override fun activityShouldFinish(fragment: Fragment?) {
        // Only the step-up flow reports RESULT_FIRST_USER to the caller; the other flows finish
        // with whatever result was set before.
        if (flowType == BaseFlowConfiguration.FlowType.STEP_UP) {
            setResult(Activity.RESULT_FIRST_USER)
        }
        finish()
    }

    /** The user gave up: tells the app and closes. */
    override fun bailout() {
        // SIGN_UP sends the sign-up bailout action; every other flow, including step-up and
        // recaptcha, sends the sign-in one. The broadcast goes out before finish.
        sendLocalBroadcast(
            Intent(if (flowType == BaseFlowConfiguration.FlowType.SIGN_UP) "ACTION_ON_SIGN_UP_BAILOUT" else "ACTION_ON_SIGN_IN_BAILOUT")
        )
        finish()
    }
}

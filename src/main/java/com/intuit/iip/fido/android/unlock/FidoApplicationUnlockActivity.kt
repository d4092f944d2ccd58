/*
 * Unlocks the application by running one challenge fragment and turning its outcome into local
 * broadcasts plus either an unlock or a sign-out. onCreate picks the fragment only on first
 * creation: registration when forced, a local biometric check when the last sign-in is recent
 * enough, otherwise FIDO authentication. onAttachFragment hooks each fragment's view model events
 * to this activity. A success result leads to onComplete, while a cancel or failure leads to
 * onFail, and both finish the activity. Metrics record the screen load, the start of registration
 * and how long the prompt took to appear.
 */
package com.intuit.iip.fido.android.unlock

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.intuit.iip.common.booleanExtra
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.sendLocalBroadcast
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.TestingConfiguration
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.userIdPseudonym
import java.util.Date

class FidoApplicationUnlockActivity : AppCompatActivity() {

    private val authClient by defaultAuthClient()

    /**
     * Built lazily on first use and requires authClient to be an AuthorizationClientInternal,
     * since the cast throws otherwise.
     */
    private val metricsContext by lazy {
        MetricsContext(
            screenId = MetricsScreenId.APPLICATION_UNLOCK.value,
            offeringId = authClient.offeringId,
            userIdPseudonym = (authClient as AuthorizationClientInternal).userIdPseudonym,
            screenAttributes = mapOf(MetricsAttributeName.FIDO to "true")
        )
    }

    private val authenticatorType: FidoAuthenticatorType by lazy {
        // Requires the launching intent to carry a "FidoAuthenticatorType" extra; the !! and the
        // cast throw if the extras are missing or hold another type.
        intent.extras!!.getSerializable("FidoAuthenticatorType") as FidoAuthenticatorType
    }
    private val forceRegistration: Boolean by booleanExtra("ForceRegistration", false)
    /**
     * Captured when the activity object is constructed and used as the start point for the
     * prompt-presented timing.
     */
    private val startDate = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_background_color))
        // After recreation the fragment manager restores the existing fragment, so adding another
        // one, or sending the screen-loaded event again, would duplicate them.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
            val frag: Fragment = if (forceRegistration) {
                metricsContext.broadcastApiEvent(MetricsEventName.BIOMETRIC_REGISTRATION_INITIATION)
                // registration
                FidoRegFragment.newInstance(authenticatorType)
            } else if (canUseLocalAuthentication()) {
                // local authentication
                LocalBiometricAuthFragment.newInstance(MetricsScreenId.APPLICATION_UNLOCK)
            } else {
                // FIDO authentication
                FidoAuthFragment.newInstance(authenticatorType, MetricsScreenId.APPLICATION_UNLOCK)
            }
            // The fragment is added with no container view and no tag.
            supportFragmentManager.beginTransaction()
                .add(frag, null)
                .commit()
        }
    }

    /**
     * Observers are attached here rather than in onCreate so fragments re-added after recreation
     * are observed too; each supported fragment's view model implements IFidoAuthRegEvents.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is FidoAuthFragment -> {
                fragment.viewModel.observeAuthRegEvents()
            }
            is LocalBiometricAuthFragment -> {
                fragment.viewModel.observeAuthRegEvents()
            }
            is FidoRegFragment -> {
                fragment.viewModel.observeAuthRegEvents()
            }
        }
    }

    /**
     * Example: a last sign-in 30 minutes ago gives timeDiff 1,800,000 ms, which is within the
     * DEFAULT one-hour limit, so this returns true; under WITHIN_TWENTY_SECONDS the limit is
     * 20,000 ms, so it returns false. With no recorded sign-in it returns false.
     */
    private fun canUseLocalAuthentication(): Boolean {
        // local authentication is only used for the biometric authenticator
        if (authenticatorType != FidoAuthenticatorType.BIOMETRIC) return false

        val currentTime = Date().time
        val lastLoginDateTime = authClient.lastSignInDateTime?.time ?: return false
        val timeDiff = currentTime - lastLoginDateTime

        val limit = when (authClient.testingConfiguration.localBiometricTimeLimit) {
            // NEVER returns false from the whole method, not just from the when expression.
            TestingConfiguration.LocalBiometricTimeLimit.NEVER -> return false
            TestingConfiguration.LocalBiometricTimeLimit.WITHIN_TWENTY_SECONDS -> TWENTY_SECONDS_MILLIS
            TestingConfiguration.LocalBiometricTimeLimit.DEFAULT -> LOCAL_FINGERPRINT_TIME_LIMIT_MILLIS
        }
        return timeDiff <= limit
    }

    /**
     * Written as an extension so the same wiring serves all three fragment view models; the
     * observers are bound to this activity's lifecycle.
     */
    private fun IFidoAuthRegEvents.observeAuthRegEvents() {
        fidoCompleted.observe(
            this@FidoApplicationUnlockActivity,
            Observer { result ->
                when (result) {
                    is FidoResult.Success -> onComplete()
                    is FidoResult.Cancel -> onFail()
                    is FidoResult.Failure -> onFail()
                }
            }
        )
        promptShown.observe(this@FidoApplicationUnlockActivity, Observer {
            broadcastPromptPresented()
        })
    }

    /**
     * Both broadcasts are sent before the client is unlocked and the activity finishes.
     */
    private fun onComplete() {
        sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_COMPLETE"))
        sendLocalBroadcast(Intent(
            when (authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> "ACTION_FINGERPRINT_CHALLENGE_PASSED"
                FidoAuthenticatorType.SCREEN_LOCK -> "ACTION_SCREEN_LOCK_CHALLENGE_PASSED"
            }
        ))
        authClient.unlockApplicationInternal()
        finish()
    }

    private fun onFail() {
        sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_COMPLETE"))
        sendLocalBroadcast(Intent(
            when (authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> "ACTION_FINGERPRINT_FAILURE_SIGN_OUT"
                FidoAuthenticatorType.SCREEN_LOCK -> "ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT"
            }
        ))
        // Sign-out runs asynchronously and finish does not wait for it. The callback logs and
        // broadcasts ACTION_SIGN_OUT_COMPLETED whether or not error is null.
        authClient.signOutAsync(object : SignOutCompletionHandler {
            override fun onSignOutCompleted(error: Throwable?) {
                Logger.getInstance().logDebug("Sign Out success")
                sendLocalBroadcast(Intent("ACTION_SIGN_OUT_COMPLETED"))
            }
        })
        finish()
    }

    private fun broadcastPromptPresented() {
        // Elapsed time is converted to seconds as a float, so 2,500 ms is reported as "2.5"; abs
        // keeps the value non-negative.
        val timeElapsed = Math.abs(startDate.time - Date().time) / 1000f
        metricsContext.broadcastAppSessionEvent(
            MetricsEventName.APPLICATION_UNLOCK_PROMPT_PRESENTED,
            mapOf(MetricsAttributeName.TIME_MEASUREMENT to timeElapsed.toString())
        )
    }

    companion object {
        /**
         * The 20,000 ms limit is selected by WITHIN_TWENTY_SECONDS, and the one-hour limit
         * (3,600,000 ms) by DEFAULT.
         */
        const val TWENTY_SECONDS_MILLIS = 20000L
        const val LOCAL_FINGERPRINT_TIME_LIMIT_MILLIS = 1000L * 60 * 60
    }
}

/*
 * Describes the time-based one-time-code challenge. At construction it checks once whether the
 * authenticator app package is installed, and that flag picks both the help text and the negative
 * metrics string. The description comes from an HTML resource filled with the code length and the
 * issuer name.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.text.HtmlCompat
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

class GoogleAuthenticatorConfirmationType(
    override var confirmationCodeLength: Int,
    context: Context?
) : ConfirmationCodeEntryType() {
    /**
     * getPackageInfo throws when the package is absent. A null context also throws at the !! and
     * lands in the same catch, so either case gives false.
     */
    val isGoogleAuthenticatorAppInstalled = try {
        context!!.packageManager.getPackageInfo(GOOGLE_AUTHENTICATOR_APP_ID, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: Exception) {
        false
    }

    override val title: Int = R.string.mfa_totp_confirmation_code_entry_title

    /**
     * This works only because this property is declared after the flag, and property initializers
     * run in declaration order.
     */
    override val helpText: Int = if (isGoogleAuthenticatorAppInstalled)
        R.string.mfa_totp_open_app_message
    else R.string.mfa_totp_confirmation_code_no_code_message

    override val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.TOTP
    override val metricsScreenIdValue: String = "Timebased OTP Entry"

    override val negativeMetricsEventValue: String =
        if (isGoogleAuthenticatorAppInstalled) "Open Google Authenticator" else "Don't have a code"

    override fun getDisplayLabel(context: Context): String = context.getString(R.string.mfa_google_label)
    override fun getDisplayValue(context: Context?): String? = null
    override fun getDescription(context: Context): CharSequence = HtmlCompat.fromHtml(
        context.getString(
            R.string.mfa_totp_confirmation_code_entry_description, confirmationCodeLength,
            context.getString(R.string.mfa_totp_confirmation_code_issuer)
        ), HtmlCompat.FROM_HTML_MODE_COMPACT
    )

    companion object {
        const val GOOGLE_AUTHENTICATOR_APP_ID = "com.google.android.apps.authenticator2"
    }
}

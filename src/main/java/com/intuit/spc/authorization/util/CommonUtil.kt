package com.intuit.spc.authorization.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject
import com.intuit.spc.authorization.ui.common.DefensiveURLSpan
import java.util.Locale

/**
 * Helpers shared by the authorization screens, and the end of the sign-in and sign-up flows: the success broadcasts
 * the app waits for.
 */
object CommonUtil {
    const val ARG_NOT_FROM_APPKILL_RESTORE = "ARG_NOT_FROM_APPKILL_RESTORE"

    const val ACTION_ON_SIGN_IN_SUCCESS = "ACTION_ON_SIGN_IN_SUCCESS"
    const val ACTION_ON_SIGN_UP_SUCCESS = "ACTION_ON_SIGN_UP_SUCCESS"
    const val ACTION_ON_USER_UPDATE_SUCCESS = "ACTION_ON_USER_UPDATE_SUCCESS"
    const val EXTRA_USERNAME = "EXTRA_USERNAME"
    const val EXTRA_SCOPES = "EXTRA_SCOPES"
    const val EXTRA_SIGN_UP_SIGN_IN_INFO = "EXTRA_SIGN_UP_SIGN_IN_INFO"

    /**
     * Replaces every URL span of the text with a [DefensiveURLSpan], which opens links inside the screens (or in
     * the external browser).
     */
    @JvmStatic
    fun applyDefensiveURLSpan(
        textView: TextView,
        authorizationClient: AuthorizationClientActivityInteraction?,
        useExternalBrowser: Boolean
    ) {
        val spannable: Spannable = SpannableString(textView.text)
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            spannable.removeSpan(span)
            spannable.setSpan(DefensiveURLSpan(span.url, authorizationClient, useExternalBrowser), start, end, flags)
        }
        textView.text = spannable
    }

    @JvmStatic
    fun isFragmentNotNullAndAttached(fragment: Fragment?): Boolean =
        fragment != null && fragment.isAdded && fragment.activity != null

    /**
     * True when the arguments were made by the flow itself, not restored after the process was killed.
     */
    @JvmStatic
    fun isNotFromAppKillRestore(arguments: Bundle?): Boolean =
        arguments?.getBoolean(ARG_NOT_FROM_APPKILL_RESTORE, false) == true

    @JvmStatic
    fun notNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun equalsIgnoreCase(first: String?, second: String?): Boolean =
        if (first == null) second == null else first.equals(second, ignoreCase = true)

    @JvmStatic
    fun getCurrentLocale(context: Context?): Locale {
        val locales = context?.resources?.configuration?.locales
        return if (locales != null && !locales.isEmpty) locales[0] else Locale.getDefault()
    }

    @JvmStatic
    fun setMaxLength(editText: EditText, maxLength: Int) {
        editText.filters = editText.filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() +
            InputFilter.LengthFilter(maxLength)
    }

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int {
        val metrics = context?.resources?.displayMetrics ?: return dp.toInt()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    /** The analytics value of a field: whether it holds text, never the text itself. */
    @JvmStatic
    fun getAnalyticsElementValue(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /**
     * Ends a sign-in: tells the app (ACTION_ON_SIGN_IN_SUCCESS) and closes the screens.
     */
    @JvmStatic
    fun proceedToSignedIn(
        username: String?,
        scopes: Collection<String>?,
        interaction: AuthorizationClientActivityInteraction,
        fragment: Fragment?
    ) {
        interaction.sendLocalBroadcast(
            Intent(ACTION_ON_SIGN_IN_SUCCESS)
                .putExtra(EXTRA_USERNAME, username)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes?.let { ArrayList(it) })
        )
        interaction.activityShouldFinish(fragment)
    }

    /**
     * Ends a sign-up: tells the app (ACTION_ON_SIGN_UP_SUCCESS) and closes the screens.
     */
    @JvmStatic
    fun proceedToSignedUp(
        username: String?,
        scopes: Collection<String>?,
        signUpInfo: SignUpSignInInfoObject?,
        interaction: AuthorizationClientActivityInteraction,
        fragment: Fragment?
    ) {
        interaction.sendLocalBroadcast(
            Intent(ACTION_ON_SIGN_UP_SUCCESS)
                .putExtra(EXTRA_USERNAME, username)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes?.let { ArrayList(it) })
                .putExtra(EXTRA_SIGN_UP_SIGN_IN_INFO, signUpInfo)
        )
        interaction.activityShouldFinish(fragment)
    }

    /**
     * Ends an account update made right after a minimal sign-up: tells the app (ACTION_ON_USER_UPDATE_SUCCESS) and
     * closes the screens.
     */
    @JvmStatic
    fun proceedToUserUpdate(interaction: AuthorizationClientActivityInteraction) {
        interaction.sendLocalBroadcast(Intent(ACTION_ON_USER_UPDATE_SUCCESS))
        interaction.activityShouldFinish(null)
    }
}

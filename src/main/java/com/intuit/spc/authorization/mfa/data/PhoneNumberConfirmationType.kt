/*
 * Base for phone-based code entry. It formats the masked number for the country of the locale that
 * CommonUtil.getCurrentLocale returns, and gives null when there is no masked destination.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.PhoneInputUtil

abstract class PhoneNumberConfirmationType : ConfirmationCodeEntryType() {
    override fun getDisplayValue(context: Context?): String? =
        maskedDestination?.let { phoneNumber ->
            val phoneNumberCountry = CommonUtil.getCurrentLocale(context).country
            PhoneInputUtil.formatMaskedPhoneNumberForCountry(phoneNumber, phoneNumberCountry)
        }
}

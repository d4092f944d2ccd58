package com.intuit.spc.authorization.util

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.ui.Country
import java.util.Locale

/**
 * Phone number helpers over libphonenumber.
 */
object PhoneInputUtil {
    /** Countries where codes may be sent by voice call. */
    private val VOICE_OTP_COUNTRIES = setOf("US", "CA")
    /** Locales in which the voice call is spoken. */
    private val VOICE_OTP_LANGUAGES = setOf("en", "fr", "es")
    /** Countries where codes may be sent by SMS. */
    private val SMS_COUNTRIES = setOf("US", "CA", "IN", "GB", "AU", "MX")

    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    @JvmStatic
    fun countryFromIso2Code(context: Context?, iso2: String): Country? {
        // Example: "us" becomes "US", the form libphonenumber expects.
        val region = iso2.uppercase(Locale.US)
        val callingCode = phoneNumberUtil.getCountryCodeForRegion(region)
        // 0 means libphonenumber has no calling code for the region, so no country is returned.
        if (callingCode == 0) return null
        // Example: "US" gives its name in the default locale, "+1" and "US".
        return Country(Locale("", region).displayCountry, "+$callingCode", region)
    }

    /**
     * The country of a phone number: from its "+" prefix when present, else the first of the default countries.
     */
    @JvmStatic
    fun countryFromPhone(context: Context?, phone: String?, defaultCountryCodes: List<String>?): Country? {
        // A readable "+" number decides the country even when the default list names another.
        regionOf(phone)?.let { return countryFromIso2Code(context, it) }
        // With no default countries, the device's country is used.
        val fallback = defaultCountryCodes?.firstOrNull() ?: getPhoneCountryCode(context)
        return countryFromIso2Code(context, fallback)
    }

    /** The country of a phone number among the given countries (the first one when it can't be told). */
    @JvmStatic
    fun countryFromPhone(phone: String?, countries: List<Country>): Country? {
        val region = regionOf(phone)
        // The first listed country is used when the number has no readable region or no country
        // matches. The result is null only for an empty list.
        return countries.firstOrNull { region != null && it.iso2.equals(region, ignoreCase = true) } ?: countries.firstOrNull()
    }

    private fun regionOf(phone: String?): String? {
        // Only numbers starting with "+" are parsed. With no default region, one without "+"
        // cannot be parsed.
        if (phone.isNullOrBlank() || !phone.trim().startsWith("+")) return null
        return try {
            phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(phone, null))
        } catch (e: NumberParseException) {
            null
        }
    }

    @JvmStatic
    fun doNumbersMatch(iso2First: String?, numberFirst: String?, iso2Second: String?, numberSecond: String?): Boolean {
        // Two nulls match, and one null never does.
        if (numberFirst == null || numberSecond == null) return numberFirst == numberSecond
        return try {
            val first = phoneNumberUtil.parse(numberFirst, iso2First?.uppercase(Locale.US))
            val second = phoneNumberUtil.parse(numberSecond, iso2Second?.uppercase(Locale.US))
            // Only EXACT_MATCH counts. Weaker results, such as a match on the national number
            // alone, give false.
            phoneNumberUtil.isNumberMatch(first, second) == PhoneNumberUtil.MatchType.EXACT_MATCH
        } catch (e: NumberParseException) {
            false
        }
    }

    @JvmStatic
    fun countrySupportsVoiceOTP(country: Country?): Boolean =
        country?.iso2?.uppercase(Locale.US) in VOICE_OTP_COUNTRIES

    /**
     * Only the language part counts: "fr_CA" is read as "fr", which matches.
     */
    @JvmStatic
    fun localeSupportsVoiceOTP(locale: String?): Boolean =
        locale?.substringBefore('_')?.lowercase(Locale.US) in VOICE_OTP_LANGUAGES

    @JvmStatic
    fun isSmsSupportedForCountry(country: Country?): Boolean =
        country?.iso2?.uppercase(Locale.US) in SMS_COUNTRIES

    /**
     * Formats a masked number (e.g. "***-***-1234") for display in the country's style; masked digits stay masked.
     */
    @JvmStatic
    fun formatMaskedPhoneNumberForCountry(phoneNumber: String, iso2: String?): String {
        // Keeps only digits and "+". Any other character, such as an asterisk, dash or space,
        // keeps the number from being parsed.
        val digitsOnly = phoneNumber.filter { it.isDigit() || it == '+' }
        // Only an all-digit number is formatted, e.g. "+15555550123" in national style. A parse
        // failure returns it as given.
        if (digitsOnly.length == phoneNumber.length) {
            return try {
                phoneNumberUtil.format(
                    phoneNumberUtil.parse(phoneNumber, iso2?.uppercase(Locale.US)),
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )
            } catch (e: NumberParseException) {
                phoneNumber
            }
        }
        // Asterisks are shown as bullets: "***-***-1234" becomes "•••-•••-1234".
        return phoneNumber.replace('*', '\u2022')
    }

    /** Formats the digits typed so far in the country's style. */
    @JvmStatic
    fun formatPartialPhoneNumberForCountry(text: String, country: Country?): String {
        // Without a country, US style is used. A new formatter on each call means no digits carry
        // over from earlier input.
        val formatter: AsYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter(country?.iso2?.uppercase(Locale.US) ?: "US")
        var formatted = text
        // Non-digits are skipped. With no digits at all, the text is returned as given.
        text.filter { it.isDigit() }.forEach { formatted = formatter.inputDigit(it) }
        return formatted
    }

    /** The number in E.164 form ("+15555550123") for a national number typed for the country. */
    @JvmStatic
    fun parseNationalPhoneNumberForCountry(nationalNumber: String, country: Country?): String =
        try {
            // On a parse failure the input is returned as typed, not in E.164 form.
            phoneNumberUtil.format(
                phoneNumberUtil.parse(nationalNumber, country?.iso2?.uppercase(Locale.US)),
                PhoneNumberUtil.PhoneNumberFormat.E164
            )
        } catch (e: NumberParseException) {
            nationalNumber
        }

    /** The device's country (SIM, else locale) as an upper-case ISO 3166 code. */
    @JvmStatic
    fun getPhoneCountryCode(context: Context?): String {
        // With no context or no telephony service, this falls through to the locale.
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val simCountry = telephonyManager?.simCountryIso
        // The SIM country wins over the locale, e.g. SIM "gb" gives "GB".
        return if (!simCountry.isNullOrEmpty()) simCountry.uppercase(Locale.US) else CommonUtil.getCurrentLocale(context).country.uppercase(Locale.US)
    }
}

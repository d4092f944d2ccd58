/*
 * Builds and searches lists of phone countries. The full list maps every region libphonenumber
 * supports through PhoneInputUtil.countryFromIso2Code, drops regions it returns null for, and
 * sorts by display name. Lookups and filters compare ISO codes ignoring case.
 */
package com.intuit.spc.authorization.util

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.ui.Country

/**
 * The list of phone countries (every region libphonenumber knows, sorted by name).
 */
object CountryUtil {
    @JvmStatic
    fun readSortedCountryListFromFile(context: Context?): MutableList<Country> =
        PhoneNumberUtil.getInstance().supportedRegions
            .mapNotNull { PhoneInputUtil.countryFromIso2Code(context, it) }
            .sortedBy { it.name }
            .toMutableList()

    @JvmStatic
    fun indexOfCountry(country: Country?, countries: List<Country>): Int =
        countries.indexOfFirst { country != null && it.iso2.equals(country.iso2, ignoreCase = true) }

    @JvmStatic
    fun filterCountryList(countries: List<Country>, iso2Codes: List<String>): MutableList<Country> =
        countries.filter { country -> iso2Codes.any { it.equals(country.iso2, ignoreCase = true) } }.toMutableList()
}

/*
 * Builds province records from three parallel string-array resources and sorts them by full name
 * using the default locale's collation. It also looks up an abbreviation from a full name and a
 * full name from an abbreviation. Each lookup rebuilds and re-sorts the whole list.
 */
package ca.selviza.turbotaxuniversal.models

import android.content.res.Resources
import ca.selviza.tto.mobile.R
import java.text.Collator
import java.util.Locale

class ProvinceModel(private val res: Resources) {

    fun getProvinces(): Array<Province> {
        val names = res.getStringArray(R.array.onboarding_provinces).toList()
        val abbreviations = res.getStringArray(R.array.onboarding_provinces_abbreviation).toList()
        val msgs = res.getStringArray(R.array.onboarding_province_message).toList()

        val provinces = mutableListOf<Province>()

        // Entries pair up by index, so the three arrays must share one order, and a shorter
        // abbreviation or message array makes indexing throw.
        names.forEachIndexed { index, name ->
            val abbreviation = abbreviations[index]
            val msg = msgs[index]
            provinces.add(Province(name, abbreviation, msg))
        }

        // The collator compares names by locale rules rather than by raw character codes.
        val collator = Collator.getInstance(Locale.getDefault())
        provinces.let {
            // Sort in alphabetical order
            it.sortWith( Comparator { first, second -> collator.compare(first.fullName, second.fullName) })
        }

        return provinces.toTypedArray()
    }

    fun getProvinceAbbreviation(fullName: String): String {
        getProvinces().forEach {
            if (it.fullName == fullName) {
                return it.shortName
            }
        }

        // With no exact, case-sensitive match, the result is an empty string.
        return ""
    }

    fun getProvinceFullName(abbreviation: String): String {
        getProvinces().forEach {
            if (it.shortName == abbreviation) {
                return it.fullName
            }
        }

        return ""
    }
}

/*
 * Holds the minimum supported app version plus optional English and French texts for an
 * unsupported-version notice. Each getter returns the French field when isFrench(locale) is true
 * and the English field otherwise. A missing French text therefore yields null instead of falling
 * back to English.
 */
package ca.selviza.turbotaxuniversal.appshell.model

import ca.selviza.turbotaxuniversal.utils.isFrench

import java.io.Serializable
import java.util.Locale

/**
 * Only minVersion and unsupportedCTALink are public and shared by both languages; the localized
 * texts stay private so callers must go through the locale-aware getters.
 */
data class TTUMinSupportConfig(val minVersion: String,
                               private val unsupportedMessage: String? = null,
                               private val unsupportedMessageTittle: String? = null,
                               private val unsupportedCTA: String? = null,
                               private val unsupportedMessageFr: String? = null,
                               private val unsupportedMessageTittleFr: String? = null,
                               private val unsupportedCTAFr: String? = null,
                               val unsupportedCTALink: String? = null
) : Serializable {

    fun getMessage(locale: Locale): String? {
        return if (isFrench(locale))
            unsupportedMessageFr
        else
            unsupportedMessage
    }

    fun getTitle(locale: Locale): String? {
        return if (isFrench(locale))
            unsupportedMessageTittleFr
        else
            unsupportedMessageTittle
    }

    fun getCTA(locale: Locale): String? {
        return if (isFrench(locale))
            unsupportedCTAFr
        else
            unsupportedCTA
    }
}

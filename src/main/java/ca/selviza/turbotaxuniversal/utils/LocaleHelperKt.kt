/*
 * Tells whether a given locale, or the JVM default locale, uses the French language code.
 */
@file:JvmName("LocaleHelperKt")

package ca.selviza.turbotaxuniversal.utils

import java.util.Locale

fun isFrench(locale: Locale): Boolean {
    return locale.language == Locale("fr").language
}

fun isFrench(): Boolean {
    return Locale.getDefault().language == Locale("fr").language
}

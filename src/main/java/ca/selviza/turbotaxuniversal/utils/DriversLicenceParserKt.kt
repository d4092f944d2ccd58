@file:JvmName("DriversLicenceParserKt")

package ca.selviza.turbotaxuniversal.utils

private const val TAG_PARSER = "DriversLicenceParser"
private const val MAX_RESULTS = 5
private const val PROVINCE_PATTERN = "\\b[A-Z]{2}\\b"
/**
 * Accepts only uppercase letters and a single whitespace between the halves, e.g. "K1A 0B1".
 */
private const val POSTAL_CODE_PATTERN = "\\b[A-Z]\\d[A-Z]\\s\\d[A-Z]\\d\\b"
private const val FIELD_NAME = "name"
private const val FIELD_ADDR = "addr"
private const val FIELD_DOB = "dob"
